/*
 * Title bar of the message list that shows a normal layout or an edit layout, depending on the
 * fragment's operation mode. setFragmentView must run first, after the child views exist, because
 * it looks them up and stores the fragment, list and theme manager that every other method reads.
 * Selection changes and scrolling in edit mode both call updateTitle. In edit mode the title shows
 * the selected count, and the select-all checkbox is derived from the rows currently visible. The
 * theme is applied lazily the first time updateTitle runs.
 */
package com.syvafen.mail.widget;

import android.content.Context;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.attachment.BaseMessageListAdapter;
import app.attachment.SelectionListener;
import app.folder.MailFolder;
import app.folder.ListItem;
import app.theme.ThemeManager;
import app.ui.MainFragment;
import com.syvafen.mail.R;
import com.syvafen.mail.fragmentview.MessageListFragmentView;
import com.syvafen.mail.fragmentview.OperationMode;
import com.syvafen.mail.util.MailUiHelper;

import java.util.Set;

public final class TitleBar4MessageListFragmentView extends RelativeLayout
        implements SelectionListener, AbsListView.OnScrollListener {

    private CheckBox selectAllCheckbox;
    private ImageView refreshBtn;
    private TextView titleText;
    private ImageView toggleSlidingMenuBtn;
    private ImageView quitEditModeBtn;
    private ImageView switchThemeBtn;
    MessageListFragmentView fragmentView;
    MainFragment mainFragment;

    ThemeManager themeManager;
    /**
     * -1 until the first applyTheme; afterwards the theme id last applied, which applyTheme
     * compares against to skip repeat work.
     */
    private int appliedTheme;
    /**
     * True only while showEditModeTitle sets the checkbox from code.
     */
    boolean suppressCheckListener;
    ListView messageListView;

    public TitleBar4MessageListFragmentView(Context context) {
        super(context);
    }

    public TitleBar4MessageListFragmentView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TitleBar4MessageListFragmentView(Context context, AttributeSet attrs,
            int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setFragmentView(MessageListFragmentView messageListFragmentView) {
        themeManager = ThemeManager.getInstance();
        // -1 forces updateTitleWidth to call applyTheme on the first updateTitle.
        appliedTheme = -1;
        this.suppressCheckListener = false;

        this.fragmentView = messageListFragmentView;
        this.mainFragment = fragmentView.getMainFragment();
        this.messageListView = fragmentView.getMessageListView();
        // Each lookup needs the inflated children; a missing id yields null, and the following
        // setOnClickListener throws NullPointerException.
        toggleSlidingMenuBtn = (ImageView) findViewById(R.id.titlebar_toggle_slidingmenu_btn);
        toggleSlidingMenuBtn.setOnClickListener(new MessageListRefreshClickListener(
                this));
        quitEditModeBtn = (ImageView) findViewById(R.id.titlebar_quit_edit_mode_btn);
        quitEditModeBtn.setOnClickListener(new MessageListNormalModeClickListener(
                this));
        switchThemeBtn = (ImageView) findViewById(R.id.titlebar_switch_theme_btn);
        switchThemeBtn.setOnClickListener(new MessageListSortClickListener(
                this));
        selectAllCheckbox = (CheckBox) findViewById(R.id.titlebar_select_all_checkbox);
        selectAllCheckbox
                .setOnCheckedChangeListener(new MessageListSelectAllListener(
                        this));
        titleText = (TextView) findViewById(R.id.titlebar_title);
        refreshBtn = (ImageView) findViewById(R.id.titlebar_refresh_btn);

        findViewById(R.id.titlebar_title_click_section).setOnClickListener(
                new MessageListBackToTopListener(this));
    }

    public void updateTitle() {
        // Any mode other than NORMAL counts as edit mode.
        if (fragmentView.getOperationMode() != OperationMode.NORMAL) {
            showEditModeTitle();
        } else {
            showNormalTitle();
        }
        // Runs after the branch so the width reflects the refresh button's visibility chosen
        // there.
        updateTitleWidth();
    }

    private void showEditModeTitle() {
        toggleSlidingMenuBtn.setVisibility(View.GONE);
        switchThemeBtn.setVisibility(View.GONE);
        quitEditModeBtn.setVisibility(View.VISIBLE);
        selectAllCheckbox.setVisibility(View.VISIBLE);

        String titleString = null;
        MailFolder mailFolder = fragmentView.getCurrFolderItem();
        BaseMessageListAdapter adapter = fragmentView.getMessageListAdapter();
        // The refresh button is shown only for special folders, with the same rule as in normal
        // mode.
        if(mailFolder != null && mailFolder.isSpecial()){
            refreshBtn.setVisibility(View.VISIBLE);
        } else{
            refreshBtn.setVisibility(View.GONE);
        }
        int count = 0;
        // Sums getCount of every selected item, so the shown total can exceed the number of
        // selected rows.
        for (ListItem k : adapter.getSelectedItems()) {
            count += k.getCount();
        }
        // Falls back to the inbox name when no folder is current.
        titleString = mailFolder == null ? mainFragment.getInboxName()
                       : mailFolder.getName();
        if (count == 0) {
            titleText.setText(
                   titleString + getResources().getString(
                            R.string.fragment_message_list_select_mail_zero));
        } else {
            // Counts up to 998 are shown as digits; 999 and above show "999+".
            String countString = count < 999 ? "" + count : "999+";
            titleText.setText(titleString + getResources().getString(
                            R.string.fragment_message_list_select_mail_other,
                            countString));
        }

        suppressCheckListener = true; // avoid trigger checkedChangeListener
        // Recomputed on every title update, because scrolling changes which rows count as visible.
        if (isAllSelected()) {
            selectAllCheckbox.setChecked(true);
        } else {
            selectAllCheckbox.setChecked(false);
        }
        suppressCheckListener = false;
    }

    /**
     * True only when every adapter item from 0 through the last visible one is selected. For
     * example, a last index of 4 checks items 0 to 4, and rows below that are ignored. It is false
     * when no item row is visible.
     */
    private boolean isAllSelected() {
        int lastIndex = findLastVisibleItemIndex();
        if (lastIndex >= 0) {
            BaseMessageListAdapter adapter = fragmentView.getMessageListAdapter();
            for (int i = 0; i <= lastIndex; ++i) {
                if (adapter.isSelected(adapter.getItem(i))) {
                    continue;
                } else {
                    return false;
                }
            }
            return true;
        } else {
            return false;
        }
    }

    /**
     * Walks the list's children from bottom to top and returns the adapter index of the lowest
     * item row that counts as visible, or -1. A header position yields -1, and a footer position
     * yields the last adapter index. A row is skipped when less than half of it shows and its top
     * lies within the bottom gap. For example, with a list 1000 high, a row at top 960 that is 100
     * high and a gap of 60, the visible 40 is below 50 and within 60, so the row is skipped. With
     * firstPos 3, headerCount 1 and i 5, the result is 7.
     */
    final int findLastVisibleItemIndex() {
        int headerCount = messageListView.getHeaderViewsCount();
        int firstPos = messageListView.getFirstVisiblePosition();

        BaseMessageListAdapter adapter = fragmentView.getMessageListAdapter();
        int index = -1;
        for (int i = messageListView.getChildCount() - 1; i >= 0; --i) {
            if (firstPos + i < headerCount) {
                // reach header
                index = -1;
                break;
            } else if (firstPos + i >= headerCount + adapter.getCount()) {
                // reach footer
                index = adapter.getCount() - 1;
                break;
            }

            View v = messageListView.getChildAt(i);
            int distanceFromBottom = messageListView.getHeight()
                    - v.getTop();
            int selectAllBarBottomGap = getResources()
                    .getDimensionPixelOffset(
                            R.dimen.activity_main_select_all_gap_to_bottom);
            // While the menu is closed, the bottom bar also covers rows, so its height is added to
            // the gap.
            if (!mainFragment.isMainActivityMenuOpen()) {
                selectAllBarBottomGap += getResources().getDimensionPixelOffset(
                                R.dimen.activity_main_bottom_bar_height);
            }
            if (distanceFromBottom < v.getHeight() / 2
                    && distanceFromBottom <= selectAllBarBottomGap) {
                continue;
            } else {
                index = firstPos + i - headerCount;
                break;
            }
        }
        return index;
    }

    private void showNormalTitle() {
        quitEditModeBtn.setVisibility(View.GONE);
        selectAllCheckbox.setVisibility(View.GONE);
        toggleSlidingMenuBtn.setVisibility(View.VISIBLE);
        switchThemeBtn.setVisibility(View.VISIBLE);
        MailFolder mailFolder = fragmentView.getCurrFolderItem();

        if(mailFolder != null && mailFolder.isSpecial()){
            refreshBtn.setVisibility(View.VISIBLE);
        } else{
            refreshBtn.setVisibility(View.GONE);
        }
        if (mailFolder == null) {
            titleText.setText(mainFragment.getInboxName());
        } else {
            titleText.setText(mailFolder.getName());
        }
    }

    /**
     * Limits the title to the screen width minus both side margins and, when shown, the refresh
     * icon and its margin. For example, 1080 - 2×100 = 880, and a 72-wide icon with a 16 margin
     * leaves 792.
     */
    private void updateTitleWidth() {
        if (appliedTheme == -1) {
            // Runs before the icon's intrinsic width is read, so refreshBtn already holds its
            // themed drawable.
            applyTheme();
        }
        int fixedBtnWidth = 2 * getResources().getDimensionPixelSize(
                    R.dimen.titlebar_title_margin_left_right);
        int maxWidth = MailUiHelper.screenWidth - fixedBtnWidth;
        if (refreshBtn.getVisibility() == View.VISIBLE) {
            maxWidth -= refreshBtn.getDrawable().getIntrinsicWidth()
                    + getResources().getDimensionPixelSize(
                            R.dimen.fragmentview_message_list_titlebar_refresh_btn_margin_left);
        }
        titleText.setMaxWidth(maxWidth);
    }

    public void onResume() {

    }

    public void onPause() {

    }

    public void applyTheme() {
        // Does nothing when the current theme was already applied, so repeated calls are cheap.
        if (appliedTheme != themeManager.getThemeId()) {
            appliedTheme = themeManager.getThemeId();
            setBackgroundDrawable(themeManager
                    .getDrawable(R.drawable.titlebar_background_theme_l));
            titleText.setTextColor(themeManager.getColor(
                    R.color.titlebar_title_text_color_theme_l));
            toggleSlidingMenuBtn.setImageDrawable(themeManager
                    .getDrawable(R.drawable.fragment_message_list_btn_toggle_slidingmenu_theme_l));
            quitEditModeBtn.setImageDrawable(themeManager
                    .getDrawable(R.drawable.fragment_message_list_btn_quit_edit_mode_theme_l));
            // The switch icon comes from plain resources: theme id 1, theme id 2, or any other id.
            switch (themeManager.getThemeId()) {
            case 1:
                switchThemeBtn.setImageDrawable(getResources().getDrawable(
                        R.drawable.ic_theme_night));
                break;
            case 2:
                switchThemeBtn.setImageDrawable(getResources().getDrawable(
                        R.drawable.ic_theme_dusk));
                break;
            default:
                switchThemeBtn.setImageDrawable(getResources().getDrawable(
                        R.drawable.ic_theme_light));
                break;
            }
            selectAllCheckbox.setCompoundDrawablesWithIntrinsicBounds(
                    themeManager.getDrawable(
                            R.drawable.fragment_message_list_checkbox_select_all_theme_l),
                    null, null, null);
            refreshBtn.setImageDrawable(themeManager
                    .getDrawable(R.drawable.fragment_message_list_btn_refresh_theme_l));
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
            int visibleItemCount, int totalItemCount) {
        // In edit mode, scrolling changes the visible rows, so the title and the select-all state
        // are recomputed.
        if (fragmentView.getOperationMode() != OperationMode.NORMAL) {
            updateTitle();
        }

    }

    /**
     * Not calling super skips saving the state of every child view.
     */
    @Override
    protected void dispatchSaveInstanceState(SparseArray<Parcelable> container) {
        // no need to save state
    }

    /**
     * Any change to the selection refreshes the whole title.
     */
    @Override
    public void onSelectionChanged(Set<ListItem> items) {
        updateTitle();
    }
}
