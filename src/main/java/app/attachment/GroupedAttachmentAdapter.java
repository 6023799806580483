/*
 * Backs a ListView of email attachments grouped by sender address. rebuildRows flattens groups
 * into rows of header entries plus item entries that a subclass appends through addItemRows, and
 * getView sends header rows to the built-in header binder and every other row to the subclass's
 * getAttachmentView. Edit-mode selection state (selectedItems, per-group counts and
 * selectedGroupCount) is shared with the package's click listeners, which change it directly and
 * then call notifyDataSetChanged. Download status arrives through one AttachmentChangeListener
 * that is attached to each account's MailContentCache between registerListeners and
 * unregisterListeners. The scroll state limits image loads to memory while the list is moving.
 */
package app.attachment;

import android.content.res.Resources;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syvafen.mail.R;
import com.syvafen.mail.activity.BaseActivity;
import com.syvafen.mail.util.FileType;
import com.syvafen.mail.util.FileUtil;
import com.syvafen.mail.util.MailUiHelper;
import com.syvafen.mail.helper.AttachmentLauncher;
import com.syvafen.mail.widget.FrameLayoutWithCoverAndProgress;

import app.theme.ThemeManager;
import app.folder.EmailAddressItem;
import app.mail.model.AttachmentInfo;
import app.attachment2.MailContentCache;
import app.attachment2.StatusListener;
import app.imageload.CropMode;
import app.imageload.ImageLoadOptions;
import app.imageload.ImageLoader;
import app.imageload.ImageSize;
import app.imageload.LoadCallback;
import app.imageload.LoadSource;
import account.AccountMailCache;

import java.io.File;
import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public abstract class GroupedAttachmentAdapter extends BaseAdapter implements AbsListView.OnScrollListener {
    protected final BaseActivity activity;
    protected final ImageLoader imageLoader;
    protected final Resources resources;
    protected final Typeface typeface;
    protected final ListView listView;
    protected final LayoutInflater inflater;
    protected final ThemeManager themeResources;
    protected final List<EmailAddressItem> groups;
    /**
     * Flattened display rows, rebuilt from groups by rebuildRows; each ListRow carries a view type
     * and the index of its group in groups.
     */
    protected final List<ListRow> rows;
    /**
     * When true, only the first group is shown, with no header, and attachment dates go through
     * formatMailDate instead of formatTime.
     */
    private boolean groupedMode;

    /**
     * Account ids whose MailContentCache gets the status listener; the caller's list is kept by
     * reference, so it should stay the same between registerListeners and unregisterListeners or a
     * registration may be left behind.
     */
    protected List<Long> accountIds;

    protected boolean editMode;
    /**
     * Membership depends on AttachmentInfo's equals and hashCode; clearGroups and addGroups leave
     * this set untouched.
     */
    protected final Set<AttachmentInfo> selectedItems;
    /**
     * Selected attachments per group; a missing entry means zero, and a group counts as fully
     * selected when its value equals the group's attachment count, which drives the header's
     * selected state.
     */
    protected final Map<EmailAddressItem, Integer> selectedCountByGroup;

    AttachmentEditModeListener selectionListener;
    int selectedGroupCount; // number of (fully) selected groups

    /**
     * A single instance is added to every account cache, so add and remove calls must pair up per
     * account.
     */
    private final StatusListener attachmentListener;
    private boolean scrolling;
    /**
     * The header time view's right margin as inflated, captured on the first header bind; -1 until
     * then.
     */
    private int timeRightMargin = -1;

    /**
     * No listeners are registered here; registerListeners has to be called before status updates
     * reach the adapter.
     */
    public GroupedAttachmentAdapter(BaseActivity baseActivity, ListView list, List<Long> rowIds, boolean groupedMode) {
        scrolling = false;
        themeResources = ThemeManager.getInstance();
        this.groupedMode = false;
        editMode = false;
        selectionListener = null;
        selectedGroupCount = 0;
        attachmentListener = new AttachmentChangeListener(this);
        activity = baseActivity;
        listView = list;
        inflater = LayoutInflater.from(activity);
        imageLoader = ImageLoader.getInstance();
        resources = activity.getResources();
        typeface = Typeface.createFromAsset(activity.getAssets(), "fonts/helvetica.ttf");
        groups = new ArrayList<EmailAddressItem>();
        this.groupedMode = groupedMode;
        rows = new ArrayList<ListRow>();
        accountIds = rowIds;
        selectedItems = new HashSet<AttachmentInfo>();
        selectedCountByGroup = new HashMap<EmailAddressItem, Integer>();
    }

    public void setSelectionListener(AttachmentEditModeListener listener) {
        selectionListener = listener;
    }

    /**
     * Adds the shared listener to each account's cache and then refreshes the list, since download
     * state may have changed while nothing was listening.
     */
    public final void registerListeners() {
        for (Long rowId : accountIds) {
            MailContentCache.getInstance(rowId).addAttachmentListener(attachmentListener);
        }
        notifyDataSetChanged();
    }

    public final void unregisterListeners() {
        for (Long rowId : accountIds) {
            MailContentCache.getInstance(rowId).removeAttachmentListener(attachmentListener);
        }
    }

    protected final boolean isGroupedMode() {
        return groupedMode;
    }

    /**
     * Resets all selection state; neither this method nor exitEditMode notifies the selection
     * listener or calls notifyDataSetChanged, so callers must refresh the list themselves.
     */
    public final void enterEditMode() {
        editMode = true;
        selectedItems.clear();
        selectedCountByGroup.clear();
        selectedGroupCount = 0;
    }

    public final void exitEditMode() {
        editMode = false;
        selectedItems.clear();
        selectedCountByGroup.clear();
        selectedGroupCount = 0;
    }

    /**
     * Returns a copy, so callers can iterate or keep it while the selection goes on changing.
     */
    public final Set<AttachmentInfo> getSelectedItems() {
        return new HashSet<AttachmentInfo>(selectedItems);
    }

    public final int getSelectedCount() {
        return selectedItems.size();
    }

    /**
     * Adds to any existing selection; every group, empty ones included, gets its full attachment
     * count, so selectedGroupCount becomes groups.size().
     */
    public final void selectAll() {
        for (EmailAddressItem group : groups) {
            selectedItems.addAll(group.getAttachments());
            selectedCountByGroup.put(group, group.getAttachments().size());
        }
        selectedGroupCount = groups.size();
        if (selectionListener != null) {
            selectionListener.onSelectionChanged();
        }
        notifyDataSetChanged();
    }

    public final void clearSelection() {
        selectedItems.clear();
        selectedCountByGroup.clear();
        selectedGroupCount = 0;
        if (selectionListener != null) {
            selectionListener.onSelectionChanged();
        }
        notifyDataSetChanged();
    }

    /**
     * Starts a download only for selected items whose account cache has no file info; items
     * already on hand are skipped.
     */
    public final void downloadMissingSelected() {
        for (AttachmentInfo item : selectedItems) {
            final MailContentCache cache = MailContentCache.getInstance(item.getAccountId());
            if (!isAttachmentAvailable(cache.getFileInfo(item.getMsgId(), item.getIdInMail()))) {
                startDownload(item);
            }
        }
        notifyDataSetChanged();
    }

    public void cancelSelectedDownloads() {
        for (AttachmentInfo item : selectedItems) {
            final MailContentCache cache = MailContentCache.getInstance(item.getAccountId());
            // A status of 0 or more with no file info is treated as loading, the same test
            // AttachmentItemClickListener uses.
            if (!isAttachmentAvailable(cache.getFileInfo(item.getMsgId(), item.getIdInMail()))
                    && cache.getAttachmentStatus(item.getMsgId(), item.getIdInMail()) >= 0) {
                cancelDownload(item);
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Both clearGroups and addGroups rebuild rows but do not call notifyDataSetChanged, and both
     * keep the current selection.
     */
    public final void clearGroups() {
        groups.clear();
        rebuildRows();
    }

    public final void addGroups(List<EmailAddressItem> groups) {
        this.groups.addAll(groups);
        rebuildRows();
    }

    /**
     * No row object is exposed; row data is read from rows and groups by position, and the
     * position doubles as the item id.
     */
    @Override
    public final Object getItem(int position) {
        return null;
    }

    @Override
    public final long getItemId(int position) {
        return position;
    }

    @Override
    public final int getCount() {
        return rows.size();
    }

    public void rebuildRows() {
        rows.clear();
        // Grouped mode shows only the attachments of groups.get(0), with no header row.
        if (isGroupedMode() && !groups.isEmpty()) {
            final EmailAddressItem item = groups.get(0);
            addItemRows(item.getAttachments(), 0);
        } else {
            // index counts every group, empty ones too, so a row's groupIndex stays a valid index
            // into groups; for example groups A with 2 files, B with 0 and C with 1 give a header
            // for 0, two item rows, a header for 2 and one item row.
            int index = 0;
            for (EmailAddressItem item : groups) {
                if (item.getAttachments().size() > 0) {
                    rows.add(new ListRow(AttachmentTypeOrdinals.HEADER, index, -1));
                    addItemRows(item.getAttachments(), index);
                }
                ++index;
            }
        }
    }

    /**
     * The subclass appends the item rows for one group, using index as their group index.
     */
    protected abstract void addItemRows(List<AttachmentInfo> items, int index);

    /**
     * Number of attachment view types, not counting the header.
     */
    protected abstract int getItemViewTypeCount();

    @Override
    public final int getItemViewType(int position) {
        // Positions outside rows report the header type.
        int type = AttachmentTypeOrdinals.HEADER;
        if (position >= 0 && position < rows.size()) {
            type = rows.get(position).type;
        }
        return type;
    }

    @Override
    public final int getViewTypeCount() {
        // One extra type for the header row.
        return getItemViewTypeCount() + 1;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        View view = null;
        switch (getItemViewType(position)) {
            case AttachmentTypeOrdinals.HEADER:
                view = getHeaderView(position, convertView);
                break;
            default:
                view = getAttachmentView(position, convertView, parent);
                break;
        }
        return view;
    }

    private View getHeaderView(int position, View convertView) {
        ItemViewHolder holder = null;
        // A recycled view may carry a tag of another class from an attachment row; the failed cast
        // is swallowed and a fresh header view is inflated instead.
        if (convertView != null) {
            try {
                holder = (ItemViewHolder) convertView.getTag();
            } catch (ClassCastException e) {
            }
        }
        if (holder == null) {
            holder = new ItemViewHolder();
            convertView = createHeaderView(holder);
            convertView.setTag(holder);
        }
        bindHeader(holder, position);

        return convertView;
    }

    private View createHeaderView(ItemViewHolder holder) {
        final View convertView = inflater.inflate(R.layout.listitem_attach_card_mode_person, null);
        holder.avatar = (ImageView) convertView.findViewById(R.id.avatar);
        holder.clickSection = convertView.findViewById(R.id.click_section);
        holder.nickname = (TextView) convertView.findViewById(R.id.nickname);
        holder.time = (TextView) convertView.findViewById(R.id.time);
        holder.selectedIcon = (ImageView) convertView.findViewById(R.id.selected_icon);
        return convertView;
    }

    private void bindHeader(ItemViewHolder holder, int position) {
        // styleHeader disables clickSection; it is enabled again below only in edit mode.
        styleHeader(holder);

        final ListRow row = rows.get(position);
        final int groupIndex = row.groupIndex;
        final EmailAddressItem group = groups.get(groupIndex);
        final RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.time.getLayoutParams();
        // The layout params are edited in place, so the unmodified margin is cached once; without
        // it each edit-mode bind would halve an already halved value. For example 20 becomes 10 in
        // edit mode and goes back to 20 afterwards.
        if (timeRightMargin < 0) {
            timeRightMargin = params.rightMargin;
        }
        if (editMode) {
            holder.selectedIcon.setVisibility(View.VISIBLE);
            holder.selectedIcon.setImageDrawable(themeResources.getDrawable(R.drawable.listitem_message_list_ic_selected_theme_l));
            params.rightMargin = timeRightMargin / 2;
        } else {
            holder.selectedIcon.setVisibility(View.GONE);
            params.rightMargin = timeRightMargin;
        }
        holder.time.setLayoutParams(params);
        holder.avatar.setImageDrawable(MailUiHelper.avatarForDomain(group.getDomain()));
        holder.nickname.setText(getGroupDisplayName(group));
        holder.time.setText(formatDetail(group));

        boolean selected = false;
        // The header counts as selected only when the stored count equals the group's attachment
        // count; a group with no entry is unselected.
        if (selectedCountByGroup.get(group) != null && selectedCountByGroup.get(group) == group.getAttachments().size()) {
            selected = true;
        }
        holder.selectedIcon.setSelected(selected);
        holder.clickSection.setSelected(selected);
        holder.clickSection.setEnabled(editMode);
        // Outside edit mode no new listener is set, and clickSection stays disabled.
        if (editMode) {
            holder.clickSection.setOnClickListener(new SelectAllClickListener(this, group));
        }
    }

    private void styleHeader(ItemViewHolder holder) {
        holder.clickSection.setBackgroundDrawable(themeResources.getDrawable(R.drawable.listitem_attach_click_section_bg_first_theme_l));
        holder.clickSection.setEnabled(false);
        holder.nickname.setTextColor(themeResources.getColor(R.color.listitem_message_list_sender_display_name_text_color_theme_l));
        holder.time.setTextColor(themeResources.getColor(R.color.listitem_attach_manage_info_theme_l));
    }

    protected abstract View getAttachmentView(int position, View convertView, ViewGroup parent);

    /**
     * With visible true, shows determinate progress out of 100, so progress is read as a
     * percentage; otherwise shows an indeterminate indicator. The cover drawable is set from the
     * theme in both cases.
     */
    protected void bindProgress(FrameLayoutWithCoverAndProgress container, int resId, boolean visible, float progress) {
        container.setCoverDrawable(themeResources.getDrawable(resId));
        if (visible) {
            container.setProgressAppearance(0.8f);
            container.setProgress(progress, 100.0f);
        } else {
            container.setIndeterminate();
        }
    }

    /**
     * Called by AttachmentChangeListener for every status callback from a registered cache.
     */
    protected abstract void onAttachmentUpdated(long rowId, String msgId, int idInMail);

    /**
     * IMAGE has no extension colour and yields 0; any type not listed falls back to the colour for
     * other files.
     */
    protected final int getExtensionTextColor(FileType fileType) {
        int color = 0;
        switch (fileType) {
            case TEXT:
                color = themeResources.getColor(R.color.text_attachment_extension_text_color_theme_l);
                break;
            case COMPRESS:
                color = themeResources.getColor(R.color.compress_attachment_extension_text_color_theme_l);
                break;
            case VIDEO:
                color = themeResources.getColor(R.color.video_attachment_extension_text_color_theme_l);
                break;
            case VOICE:
                color = themeResources.getColor(R.color.voice_attachment_extension_text_color_theme_l);
                break;
            case IMAGE:
                color = 0;
                break;
            default:
                color = themeResources.getColor(R.color.others_attachment_extension_text_color_theme_l);
                break;
        }
        return color;
    }

    /**
     * Same mapping as getExtensionTextColor except for IMAGE, which gives 0 when wrapContent is
     * true and the image size colour otherwise.
     */
    protected final int getSizeTextColor(FileType fileType, boolean wrapContent) {
        int color = 0;
        switch (fileType) {
            case TEXT:
                color = themeResources.getColor(R.color.text_attachment_extension_text_color_theme_l);
                break;
            case COMPRESS:
                color = themeResources.getColor(R.color.compress_attachment_extension_text_color_theme_l);
                break;
            case VIDEO:
                color = themeResources.getColor(R.color.video_attachment_extension_text_color_theme_l);
                break;
            case VOICE:
                color = themeResources.getColor(R.color.voice_attachment_extension_text_color_theme_l);
                break;
            case IMAGE:
                color = wrapContent ? 0 : themeResources.getColor(R.color.image_attachment_size_text_color_theme_l);
                break;
            default:
                color = themeResources.getColor(R.color.others_attachment_extension_text_color_theme_l);
                break;
        }
        return color;
    }

    /**
     * Falls back to the address's local part when the display name is null or empty; a null group
     * gives an empty string.
     */
    protected final String getGroupDisplayName(EmailAddressItem group) {
        String displayName = "";
        if (group != null) {
            displayName = group.getDisplayName();
            if (TextUtils.isEmpty(displayName)) {
                displayName = group.getLocalPart();
            }
        }
        return displayName;
    }

    /**
     * A group gets a relative date from its timestamp, and an attachment gets the full mail date
     * in grouped mode or only a time otherwise; null and any other type give an empty string.
     */
    protected final String formatDetail(Object obj) {
        String detail = "";
        if (obj == null) {
        } else if (obj instanceof EmailAddressItem) {
            detail = MailUiHelper.formatRelativeDate(((EmailAddressItem) obj).getTimestamp());
        } else if (obj instanceof AttachmentInfo) {
            if (groupedMode) {
                detail = MailUiHelper.formatMailDate(((AttachmentInfo) obj).getMailDate());
            } else {
                detail = MailUiHelper.formatTime(((AttachmentInfo) obj).getMailDate());
            }
        }
        return detail;
    }

    /**
     * Returns only the extension of the file name, as FileUtil.getFileExtension gives it;
     * getRawItemName returns the whole name.
     */
    protected final String formatItemName(AttachmentInfo item) {
        return item == null ? "" : FileUtil.getFileExtension(item.getFileName());
    }

    protected final String getRawItemName(AttachmentInfo item) {
        return item == null ? "" : item.getFileName();
    }

    /**
     * Takes the cache's file-info type, not the model AttachmentInfo; any non-null file info
     * counts as available.
     */
    protected final boolean isAttachmentAvailable(app.attachment2.AttachmentInfo info) {
        return info != null;
    }

    protected void bindItemClicks(View view, AttachmentInfo item, int position) {
        view.setOnClickListener(new AttachmentItemClickListener(this, item, position));
        view.setLongClickable(true);
        view.setOnLongClickListener(new ItemLongClickListener(this, position, item));
    }

    /**
     * info must be non-null because its fileName is read. If the file exists, the available
     * attachments of the group at index position go to AttachmentLauncher with the clicked one's
     * index, and on success setMailRead is called with false for that mail. If the file is gone
     * from disk, it is loaded again through the account cache.
     */
    void openAttachment(AttachmentInfo item, int position, app.attachment2.AttachmentInfo info, BaseActivity activity) {
        if (new File(info.fileName).exists()) {
            final List<AttachmentInfo> subitems = getAvailableItems(groups.get(position));
            if (AttachmentLauncher.openSelectedAttachment(activity, subitems, indexOfItem(subitems, item))) {
                AccountMailCache.forAccount(item.getAccountId()).setMailRead(item.getFolderId(), item.getMsgId(), false);
            }
        } else {
            final MailContentCache cache = MailContentCache.getInstance(item.getAccountId());
            if (cache != null) {
                cache.loadAttachment(item.getFolderId(), item.getMsgId(), item.getIdInMail());
            }
        }
    }

    private List<AttachmentInfo> getAvailableItems(EmailAddressItem group) {
        final List<AttachmentInfo> result = new ArrayList<AttachmentInfo>();
        for (AttachmentInfo item : group.getAttachments()) {
            final MailContentCache cache = MailContentCache.getInstance(item.getAccountId());
            if (isAttachmentAvailable(cache.getFileInfo(item.getMsgId(), item.getIdInMail()))) {
                result.add(item);
            }
        }
        return result;
    }

    /**
     * Matches on account, folder, message id and id in mail rather than on equals; when nothing
     * matches it returns subitems.size(), for example 3 for a three-item list.
     */
    private int indexOfItem(List<AttachmentInfo> subitems, AttachmentInfo item) {
        int index = 0;
        for (AttachmentInfo current : subitems) {
            if (current.getAccountId() == item.getAccountId()
                    && current.getFolderId() == item.getFolderId()
                    && current.getMsgId().equals(item.getMsgId())
                    && current.getIdInMail() == item.getIdInMail()) {
                return index;
            }
            ++index;
        }
        return index;
    }

    /**
     * Does nothing when the account has no cache.
     */
    void cancelDownload(AttachmentInfo item) {
        final MailContentCache cache = MailContentCache.getInstance(item.getAccountId());
        if (cache != null) {
            cache.cancelAttachmentLoad(item.getMsgId(), item.getIdInMail());
        }
    }

    final void startDownload(AttachmentInfo item) {
        final MailContentCache cache = MailContentCache.getInstance(item.getAccountId());
        if (cache != null) {
            cache.loadAttachment(item.getFolderId(), item.getMsgId(), item.getIdInMail());
        }
    }

    /**
     * Changes the item set and its group's count together, then adjusts selectedGroupCount only
     * when the group crosses the fully selected boundary.
     */
    void toggleSelection(AttachmentInfo item, int groupIndex) {
        final EmailAddressItem group = groups.get(groupIndex);
        if (selectedItems.contains(item)) {
            selectedItems.remove(item);
            // A search or a finished download rebuilds the groups in edit mode, so the group may
            // have no count yet; it then counts as 0, as when adding.
            Integer stored = selectedCountByGroup.get(group);
            int count = stored == null ? 0 : stored;
            if (count == 0) {
            } else {
                --count;
            }
            selectedCountByGroup.put(group, count);
            // Crossing down from full: with 3 attachments, a count of 3 drops to 2, which equals 3
            // - 1, so there is one fewer fully selected group.
            if (count == group.getAttachments().size() - 1) {
                --selectedGroupCount;
            }
            if (selectionListener != null) {
                selectionListener.onSelectionChanged();
            }
        } else {
            selectedItems.add(item);
            int count = 0;
            if (selectedCountByGroup.get(group) != null) {
                count = selectedCountByGroup.get(group);
            }
            ++count;
            selectedCountByGroup.put(group, count);
            // Crossing up to full: the third pick in a 3-attachment group makes the count 3 and
            // adds one fully selected group.
            if (count == group.getAttachments().size()) {
                ++selectedGroupCount;
            }
            if (selectionListener != null) {
                selectionListener.onSelectionChanged();
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public final void onScrollStateChanged(AbsListView view, int scrollState) {
        // Fling and touch scroll both count as scrolling; idle and any unknown state clear it, so
        // loadImage reads from disk again.
        switch (scrollState) {
            case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
            case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                scrolling = true;
                break;
            case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
            default:
                scrolling = false;
                break;
        }
    }

    @Override
    public final void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    protected final void loadImage(ImageView imageView, URI uri, ImageSize size, CropMode cropMode, LoadCallback callback) {
        // while the list is scrolling, only images already in memory are loaded
        if (scrolling) {
            imageLoader.load(imageView, uri, new ImageLoadOptions(size, cropMode, LoadSource.MEM), callback);
        } else {
            imageLoader.load(imageView, uri, new ImageLoadOptions(size, cropMode, LoadSource.MEM_OR_IO), callback);
        }
    }
}
