/*
 * Drives the attachment management list in one ListView that swaps between a list adapter and a
 * thumbnail grid adapter. The host calls bindView once after inflating the layout; that creates
 * both adapters, the empty view, a search header and a footer spacer. The filter methods rebuild
 * filteredAttachments from the full attachments list through selectionState and push the result
 * into the adapter in use. The reload variants also let updateListView choose the mode from the
 * content and add the header the first time. Selection and download queries always go to whichever
 * adapter listMode picks.
 */
package com.syvafen.mail.helper;

import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syvafen.mail.R;
import com.syvafen.mail.activity.BaseActivity;
import app.attachment.AttachmentGridAdapter;
import app.attachment.GroupedAttachmentAdapter;
import app.attachment.AttachmentListModeAdapter;
import app.attachment.AttachmentEditModeListener;
import app.attachment2.MailContentCache;
import app.folder.EmailAddressItem;
import app.mail.model.AbstractMessage;
import app.mail.model.AttachmentInfo;
import app.theme.ThemeManager;
import com.syvafen.mail.util.FileType;
import com.syvafen.mail.widget.LeftFlingFrameLayout;
import com.syvafen.mail.widget.SearchEditText;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public final class AttachmentListManager {
    /**
     * Package-visible so that the callback and gesture handlers can reach the activity and cast it
     * to the detail activity.
     */
    final BaseActivity activity;

    /**
     * Last search text used for filtering. It is saved into and restored from the instance state
     * bundle.
     */
    private String searchKeyword;
    private ArrayList<EmailAddressItem> attachments = new ArrayList<>();
    /**
     * true means the list adapter is in use, false means the thumbnail adapter. It can be restored
     * from saved state and is rewritten by showListMode and showThumbnailMode.
     */
    private boolean listMode;

    private View emptyView;
    private ImageView emptyImage;
    private TextView emptyText;
    private View headerView;
    private SearchEditText searchView;
    private View dividerView;

    private final Resources resources;
    private ListView listView;

    private AttachmentListModeAdapter listAdapter;
    private AttachmentGridAdapter thumbnailAdapter;
    /**
     * Compact mode changes header margins, divider visibility and header height, and it is passed
     * to both adapters and to filtering.
     */
    private final boolean compactMode;

    /**
     * Computes which items match a message and produces filtered groups; filterThreads and
     * isImageDominant are also called on it.
     */
    private ThreadListLoader selectionState;
    /**
     * Stays null until one of the filter methods runs. isAllSelected and the refresh methods read
     * it, so a filter method must be called before them.
     */
    private ArrayList<EmailAddressItem> filteredAttachments;
    /**
     * The same list object is handed to both adapters, so they start from one shared set of ids.
     */
    private List<Long> selectedIds;
    private AttachmentEditModeListener adapterCallback;

    /**
     * Kept so that SearchTextHandler can filter again with the same selection flag and file type
     * after a new search term.
     */
    boolean allowSelection;
    FileType mailFilter;

    /**
     * Fields are set before restoreState runs, so a saved bundle can override the default list
     * mode. The view fields stay null until bindView.
     */
    public AttachmentListManager(BaseActivity activity, boolean compactMode, Bundle savedInstanceState, List<Long> selectedIds, boolean allowSelection, FileType mailFilter) {
        this.listMode = true;
        this.emptyView = null;
        this.emptyImage = null;
        this.emptyText = null;
        this.headerView = null;
        this.searchView = null;
        this.dividerView = null;
        this.listView = null;
        this.listAdapter = null;
        this.thumbnailAdapter = null;
        this.selectionState = new ThreadListLoader();
        this.filteredAttachments = null;
        this.adapterCallback = new AttachmentListCallback(this);
        this.activity = activity;
        this.resources = this.activity.getResources();
        this.compactMode = compactMode;
        this.selectedIds = selectedIds;
        restoreState(savedInstanceState);
    }

    public void setAttachments(ArrayList<EmailAddressItem> attachments) {
        if (attachments != null)
            this.attachments = attachments;
    }

    /**
     * Must be called before any filter, theme or selection method, since all of them use the
     * adapters or views created here. A left fling on the frame can switch the list into edit
     * mode.
     */
    public void bindView(View view) {
        listView = ((ListView) view.findViewById(R.id.list));
        ((LeftFlingFrameLayout) view.findViewById(R.id.left_frame)).setOnLeftFlingListener(new LeftFlingHandler(this));

        listAdapter = new AttachmentListModeAdapter(activity, listView, selectedIds, compactMode);
        listAdapter.setSelectionListener(adapterCallback);
        thumbnailAdapter = new AttachmentGridAdapter(activity, listView, selectedIds, compactMode);
        thumbnailAdapter.setSelectionListener(adapterCallback);

        // The empty view comes first because the refresh methods toggle it. The header is only
        // inflated here; updateListView attaches it to the list later.
        initEmptyView(view);
        initHeader();
        addListFooter();
    }

    /**
     * Leaves edit mode before notifying, so the rows redraw without edit state.
     */
    public void refresh() {
        currentAdapter().exitEditMode();
        currentAdapter().notifyDataSetChanged();
    }

    private void initEmptyView(View view) {
        emptyView = view.findViewById(R.id.empty_list);
        emptyImage = ((ImageView) emptyView.findViewById(R.id.empty_image));
        emptyText = ((TextView) emptyView.findViewById(R.id.empty_text));
    }

    private void addListFooter() {
        View footerView = new View(activity);
        // A transparent spacer whose height comes from a dimension resource, added as the footer
        // so the last row is not flush with the bottom.
        footerView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, resources.getDimensionPixelOffset(R.dimen.attachment_managemengt_bottom_padding)));
        footerView.setBackgroundColor(Color.TRANSPARENT);
        listView.addFooterView(footerView);
    }

    private void initHeader() {
        headerView = LayoutInflater.from(activity).inflate(R.layout.listitem_attach_list_header, null);
        searchView = ((SearchEditText) headerView.findViewById(R.id.search_et));
        searchView.setListener(new SearchTextHandler(this));

        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) searchView.getLayoutParams();
        layoutParams.topMargin = resources.getDimensionPixelOffset(R.dimen.listitem_attach_header_margin_vertical);

        // In compact mode the search box gets equal top and bottom margins and a visible divider.
        // Otherwise the bottom margin is 0 and the divider is invisible but still takes space.
        if (compactMode)
            layoutParams.bottomMargin = layoutParams.topMargin;
        else
            layoutParams.bottomMargin = 0;

        searchView.setLayoutParams(layoutParams);
        dividerView = headerView.findViewById(R.id.divider);

        if (compactMode)
            dividerView.setVisibility(View.VISIBLE);
        else
            dividerView.setVisibility(View.INVISIBLE);

        // The header height also depends on compact mode, and the header is sized with AbsListView
        // params because it is added as a ListView header.
        if (compactMode)
            headerView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, resources.getDimensionPixelOffset(R.dimen.listitem_attach_header_single_height)));
        else
            headerView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, resources.getDimensionPixelOffset(R.dimen.listitem_attach_header_all_height)));
    }

    /**
     * The themeId is only passed to the search view. The other views take their resources from
     * ThemeManager's current theme, and the adapter in use is notified so its rows redraw.
     */
    public void applyTheme(int themeId) {
        emptyImage.setImageDrawable(ThemeManager.getInstance().getDrawable(R.drawable.empty_attach_theme_l));
        emptyText.setTextColor(ThemeManager.getInstance().getColor(R.color.attach_empty_text_theme_l));
        headerView.setBackgroundDrawable(ThemeManager.getInstance().getDrawable(R.drawable.activity_background_theme_l));
        searchView.applyTheme(themeId);
        dividerView.setBackgroundColor(ThemeManager.getInstance().getColor(R.color.attach_search_divider_theme_l));
        currentAdapter().notifyDataSetChanged();
    }

    /**
     * These keys must match the ones read in restoreState.
     */
    public void saveState(Bundle outState) {
        outState.putBoolean("attachment_management_is_in_list_mode", listMode);
        outState.putString("attachment_management_search_string", searchKeyword);
    }

    /**
     * Registers listeners on both adapters, not only the one in use, so the hidden adapter is
     * ready if the mode switches. stopLoading removes both.
     */
    public void startLoading() {
        listAdapter.registerListeners();
        thumbnailAdapter.registerListeners();
    }

    public void stopLoading() {
        listAdapter.unregisterListeners();
        thumbnailAdapter.unregisterListeners();
    }

    /**
     * Takes the keyword from the search box and trims it before filtering. updateListView runs
     * only when the adapter in use is empty and there is no keyword, so an active search never
     * adds the header or changes mode. The adapter for the current mode is then filled again.
     */
    public void applyFilter(AbstractMessage targetMessage, boolean allowSelection, FileType mailFilter) {
        Set<AttachmentInfo> selectedItem = selectionState.findMatchingItems(attachments, targetMessage);
        this.allowSelection = allowSelection;
        this.mailFilter = mailFilter;
        this.searchKeyword = searchView.getText();
        this.filteredAttachments = selectionState.filterThreads(attachments, selectedItem, compactMode, allowSelection, mailFilter, searchKeyword == null ? null : searchKeyword.trim());

        // When this calls updateListView, the adapter is refreshed twice, once inside show*Mode
        // and once below. The second refresh uses the same data.
        if (currentAdapter().isEmpty() && TextUtils.isEmpty(searchKeyword))
            updateListView();

        if (listMode)
            refreshListAdapter();
        else
            refreshThumbnailAdapter();
    }

    /**
     * Same as applyFilter but with the keyword passed in. An empty or null keyword also clears the
     * search box so the view matches the filter.
     */
    public void applyFilterAndSearch(AbstractMessage message, boolean allowSelection, FileType mailFilter, String searchKeyword) {
        Set<AttachmentInfo> matchingItems = selectionState.findMatchingItems(attachments, message);
        this.allowSelection = allowSelection;
        this.mailFilter = mailFilter;
        this.searchKeyword = searchKeyword;

        if (TextUtils.isEmpty(this.searchKeyword))
            searchView.clearText();

        filteredAttachments = selectionState.filterThreads(attachments, matchingItems, compactMode, allowSelection, mailFilter, this.searchKeyword == null ? null : this.searchKeyword.trim());

        if (currentAdapter().isEmpty() && TextUtils.isEmpty(this.searchKeyword))
            updateListView();

        if (listMode)
            refreshListAdapter();
        else
            refreshThumbnailAdapter();
    }

    /**
     * Always calls updateListView, so the header is added if missing and the mode is chosen again
     * by whether the results are mostly images.
     */
    public void reloadFilter(AbstractMessage message, boolean allowSelection, FileType mailFilter) {
        Set<AttachmentInfo> matchingItems = selectionState.findMatchingItems(attachments, message);
        this.allowSelection = allowSelection;
        this.mailFilter = mailFilter;
        this.searchKeyword = searchView.getText();
        this.filteredAttachments = selectionState.filterThreads(attachments, matchingItems, compactMode, allowSelection, mailFilter, this.searchKeyword == null ? null : this.searchKeyword.trim());
        updateListView();
    }

    public void reloadFilterAndSearch(AbstractMessage message, boolean allowSelection, FileType mailFilter, String searchKeyword) {
        Set<AttachmentInfo> matchingItems = selectionState.findMatchingItems(attachments, message);
        this.allowSelection = allowSelection;
        this.mailFilter = mailFilter;
        this.searchKeyword = searchKeyword;

        if (TextUtils.isEmpty(this.searchKeyword))
            searchView.clearText();

        filteredAttachments = selectionState.filterThreads(attachments, matchingItems, compactMode, allowSelection, mailFilter, this.searchKeyword == null ? null : this.searchKeyword.trim());
        updateListView();
    }

    public void selectAll() {
        currentAdapter().selectAll();
    }

    public void deselectAll() {
        currentAdapter().clearSelection();
    }

    /**
     * Counts every attachment across the filtered groups and compares that with the adapter's
     * selected count. For example, groups of 3 and 2 give 5, so exactly 5 selected items returns
     * true. An empty filter with nothing selected also returns true, since 0 equals 0.
     */
    public boolean isAllSelected() {
        boolean isAllSelected = false;
        int totalCount = 0;

        for (EmailAddressItem item : filteredAttachments)
            totalCount += item.getAttachments().size();

        if (currentAdapter().getSelectedCount() == totalCount)
            isAllSelected = true;

        return isAllSelected;
    }

    public Set<AttachmentInfo> getSelectedItems() {
        return currentAdapter().getSelectedItems();
    }

    public int getSelectedCount() {
        return currentAdapter().getSelectedCount();
    }

    /**
     * Returns false for an empty selection. Otherwise it is true only if the cache has file info
     * for every selected item, and it stops at the first missing one.
     */
    public boolean allSelectedDownloaded() {
        boolean allDownloaded = false;

        if (!currentAdapter().getSelectedItems().isEmpty()) {
            allDownloaded = true;

            for (AttachmentInfo item : getSelectedItems()) {
                if (MailContentCache.getInstance(item.getAccountId()).getFileInfo(item.getMsgId(), item.getIdInMail()) == null) {
                    allDownloaded = false;
                    break;
                }
            }
        }

        return allDownloaded;
    }

    /**
     * True if any selected item has cached file info or an attachment status of 0 or more. An
     * empty selection gives false.
     */
    public boolean anySelectedDownloaded() {
        boolean anyDownloaded = false;

        if (!getSelectedItems().isEmpty()) {
            for (AttachmentInfo item : getSelectedItems()) {
                MailContentCache contentCache = MailContentCache.getInstance(item.getAccountId());

                if (contentCache.getFileInfo(item.getMsgId(), item.getIdInMail()) != null) {
                    anyDownloaded = true;
                    break;
                }

                // This check only runs when file info is missing, so it covers items that have a
                // status but no cached file.
                if (contentCache.getAttachmentStatus(item.getMsgId(), item.getIdInMail()) >= 0) {
                    anyDownloaded = true;
                    break;
                }
            }
        }

        return anyDownloaded;
    }

    /**
     * The opposite check to allSelectedDownloaded: true only if no selected item has cached file
     * info. An empty selection still gives false.
     */
    public boolean allSelectedNotDownloaded() {
        boolean allNotDownloaded = false;

        if (!getSelectedItems().isEmpty()) {
            allNotDownloaded = true;

            for (AttachmentInfo item : getSelectedItems()) {
                if (MailContentCache.getInstance(item.getAccountId()).getFileInfo(item.getMsgId(), item.getIdInMail()) != null) {
                    allNotDownloaded = false;
                    break;
                }
            }
        }

        return allNotDownloaded;
    }

    /**
     * True when every selected item has the same message id, taking the first item's id as the
     * reference. An empty selection gives false.
     */
    public boolean allSelectedSameType() {
        boolean isSameType = false;
        String recipients = null;

        if (!getSelectedItems().isEmpty()) {
            isSameType = true;

            for (AttachmentInfo item : getSelectedItems()) {
                if (recipients == null)
                    recipients = item.getMsgId();

                if (!TextUtils.equals(recipients, item.getMsgId())) {
                    isSameType = false;
                    break;
                }
            }
        }

        return isSameType;
    }

    public void downloadMissingSelected() {
        currentAdapter().downloadMissingSelected();
    }

    public void cancelSelectedDownloads() {
        currentAdapter().cancelSelectedDownloads();
    }

    /**
     * Without a bundle the list mode defaults to true and searchKeyword stays null. With a bundle,
     * missing keys fall back to list mode and an empty keyword.
     */
    private void restoreState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            listMode = savedInstanceState.getBoolean("attachment_management_is_in_list_mode", true);
            searchKeyword = savedInstanceState.getString("attachment_management_search_string", "");
        } else {
            listMode = true;
        }
    }

    /**
     * Selection, edit mode and download calls all go through this, so they act only on the adapter
     * that listMode picks.
     */
    final GroupedAttachmentAdapter currentAdapter() {
        return listMode ? listAdapter : thumbnailAdapter;
    }

    /**
     * Adds the header only once, because addHeaderView would otherwise stack a copy on every
     * reload.
     */
    private void updateListView() {
            if (listView.getHeaderViewsCount() == 0)
                listView.addHeaderView(headerView);

        // The mode follows the filtered content, so this can override a list mode restored from
        // saved state.
        if (selectionState.isImageDominant(filteredAttachments))
            showThumbnailMode();
        else
            showListMode();
    }

    /**
     * The adapter is filled before it is attached to the ListView, and listMode is set first so
     * that currentAdapter returns the attached adapter.
     */
    private void showListMode() {
        refreshListAdapter();
        listMode = true;
        listView.setAdapter(listAdapter);
    }

    /**
     * Old groups are cleared before the new ones are added, so repeated filtering does not stack
     * results. Afterwards the empty view is shown exactly when the adapter has no rows.
     */
    private void refreshListAdapter() {
            if (!listAdapter.isEmpty())
                listAdapter.clearGroups();

            listAdapter.addGroups(filteredAttachments);
            listAdapter.notifyDataSetChanged();

            if (listAdapter.isEmpty())
                emptyView.setVisibility(View.VISIBLE);
            else
                emptyView.setVisibility(View.GONE);
    }

    private void showThumbnailMode() {
        refreshThumbnailAdapter();
        listMode = false;
        listView.setAdapter(thumbnailAdapter);
    }

    private void refreshThumbnailAdapter() {
            if (!thumbnailAdapter.isEmpty())
                thumbnailAdapter.clearGroups();

            thumbnailAdapter.addGroups(filteredAttachments);
            thumbnailAdapter.notifyDataSetChanged();

            if (thumbnailAdapter.isEmpty())
                emptyView.setVisibility(View.VISIBLE);
            else
                emptyView.setVisibility(View.GONE);
    }
}
