/*
 * Builds an emoji keyboard panel as a vertical stack: a top divider, a container that shows one
 * pager fragment per emoji category, a bottom divider, and a row of six tab icons. init creates
 * the views, builds the tabs, lays them out with dividers between them, and then selects the first
 * tab. Selecting a tab detaches the current category fragment and attaches the chosen one,
 * creating it on first use. selectedTag records which tab is showing and is saved and restored
 * with the view state. The last tab sends repeated backspace key events to the focused EditText
 * instead of switching pages.
 */
package com.syvafen.mail.widget;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.syvafen.mail.R;
import com.syvafen.mail.util.MailUiHelper;

import emoji.Nature;
import emoji.Objects;
import emoji.People;
import emoji.Places;
import emoji.Symbols;
import app.theme.ThemeManager;
import app.ui.EmojiPagerFragment;

public class EmojiconInputWidget extends LinearLayout {
    /**
     * These sizes are set once in the static block at class load, from the screen width and
     * density in MailUiHelper; later changes to those values do not resize this widget.
     */
    public static final int FULL_WIDTH;
    public static final int PAGE_HEIGHT;
    public static final int PAGE_BOTTOM_PADDING;
    private static final int COLUMN_WIDTH;
    private static final int TAB_HEIGHT;

    private FragmentManager fragmentManager;
    private LinearLayout tabHost;
    private EmojiTab[] tabs;
    private View fragmentContainer;
    private View[] tabDividers;
    private View topDivider;
    private View bottomDivider;
    /**
     * Tag of the tab whose fragment is attached. It is null only until init calls selectTab, so a
     * saved state always holds a non-null tag.
     */
    private String selectedTag;

    @Override
    protected Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        SavedState ss = new SavedState(superState);
        ss.selectedTag = selectedTag;
        return ss;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        // init has already selected the first tab, so restoring that same tag returns early in
        // selectTab; any other tag switches the fragment. The saved tag is passed to findTabByTag,
        // which needs it to be non-null.
        if (state != null && state instanceof SavedState) {
            SavedState ss = (SavedState)state;
            super.onRestoreInstanceState(ss.getSuperState());
            selectTab(findTabByTag(ss.selectedTag));
        }
        else {
            super.onRestoreInstanceState(state);
        }
    }

    public EmojiconInputWidget(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public EmojiconInputWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public EmojiconInputWidget(Context context) {
        super(context);
        init();
    }

    /**
     * Only works after init, because it colors the dividers, container and tab views that init
     * creates.
     */
    public void applyTheme() {
        ThemeManager tm = ThemeManager.getInstance();
        topDivider.setBackgroundColor(tm.getColor(R.color.emojicon_divdier_above_color_theme_l));

        fragmentContainer.setBackgroundColor(tm.getColor(R.color.emojicon_page_bg_theme_l));

        bottomDivider.setBackgroundColor(tm.getColor(R.color.emojicon_divider_color_theme_l));

        Drawable normal = tm.getDrawable(R.drawable.emojicon_tab_bg_theme_l);

        for (EmojiTab tab : tabs) {
            // Each tab gets a new Drawable from the shared constant state, because one Drawable
            // instance cannot hold separate bounds and state for several views.
            tab.iconView.setBackgroundDrawable(normal.getConstantState().newDrawable(getResources()));
            tab.iconView.setScaleType(ImageView.ScaleType.CENTER);
            // totalPages holds each tab's icon drawable resource id, which is resolved here
            // through the theme manager.
            tab.iconView.setImageDrawable(tm.getDrawable(tab.totalPages));
        }

        int dividerColor = tm.getColor(R.color.emojicon_divider_color_theme_l);
        for (View divider : tabDividers) {
            divider.setBackgroundColor(dividerColor);
        }
    }

    /**
     * The order of addView calls sets the top-to-bottom layout. fragmentManager must be assigned
     * before selectTab, which begins a transaction on it. The cast requires the context to be an
     * Activity; any other context throws ClassCastException.
     */
    private void init() {
        setOrientation(LinearLayout.VERTICAL);

        topDivider = new View(getContext());
        topDivider.setLayoutParams(new LayoutParams(FULL_WIDTH, 1));
        addView(topDivider);

        fragmentContainer = new LinearLayout(getContext());
        fragmentContainer.setLayoutParams(new LayoutParams(FULL_WIDTH, PAGE_HEIGHT + PAGE_BOTTOM_PADDING));
        // selectTab adds category fragments into the view with this id.
        fragmentContainer.setId(R.id.emojicon_input_widget_fragment_container);
        addView(fragmentContainer);

        bottomDivider = new View(getContext());
        bottomDivider.setLayoutParams(new LayoutParams(FULL_WIDTH, 1));
        addView(bottomDivider);

        tabHost = new LinearLayout(getContext());
        tabHost.setOrientation(LinearLayout.HORIZONTAL);
        tabHost.setLayoutParams(new LayoutParams(FULL_WIDTH, TAB_HEIGHT));
        // fragmentTag uses this id to build each fragment's tag.
        tabHost.setId(R.id.emojicon_input_widget_tab_host);
        addView(tabHost);

        createTabs();
        populateTabHost();

        fragmentManager = ((Activity) getContext()).getFragmentManager();
        selectTab(tabs[0]);
    }

    /**
     * The five category tabs share pageIndex 7, rowCount 3 and columnCount COLUMN_WIDTH, and these
     * values are passed to EmojiPagerFragment.newInstance. The delete tab sets only a tag and an
     * icon, so its other fields keep their defaults.
     */
    private void createTabs() {
        tabs = new EmojiTab[6];

        tabs[0] = new EmojiTab();
        tabs[0].tabTag = "tab_tag_people";
        tabs[0].totalPages = R.drawable.emojicon_tab_icon_people_theme_l;
        tabs[0].pageIndex = 7;
        tabs[0].rowCount = 3;
        tabs[0].columnCount = COLUMN_WIDTH;
        tabs[0].emojis = People.emojis;

        tabs[1] = new EmojiTab();
        tabs[1].tabTag = "tab_tag_nature";
        tabs[1].totalPages = R.drawable.emojicon_tab_icon_nature_theme_l;
        tabs[1].pageIndex = 7;
        tabs[1].rowCount = 3;
        tabs[1].columnCount = COLUMN_WIDTH;
        tabs[1].emojis = Nature.emojis;

        tabs[2] = new EmojiTab();
        tabs[2].tabTag = "tab_tag_objects";
        tabs[2].totalPages = R.drawable.emojicon_tab_icon_objects_theme_l;
        tabs[2].pageIndex = 7;
        tabs[2].rowCount = 3;
        tabs[2].columnCount = COLUMN_WIDTH;
        tabs[2].emojis = Objects.emojis;

        tabs[3] = new EmojiTab();
        tabs[3].tabTag = "tab_tag_place";
        tabs[3].totalPages = R.drawable.emojicon_tab_icon_places_theme_l;
        tabs[3].pageIndex = 7;
        tabs[3].rowCount = 3;
        tabs[3].columnCount = COLUMN_WIDTH;
        tabs[3].emojis = Places.emojis;

        tabs[4] = new EmojiTab();
        tabs[4].tabTag = "tab_tag_symbol";
        tabs[4].totalPages = R.drawable.emojicon_tab_icon_symbol_theme_l;
        tabs[4].pageIndex = 7;
        tabs[4].rowCount = 3;
        tabs[4].columnCount = COLUMN_WIDTH;
        tabs[4].emojis = Symbols.emojis;

        tabs[5] = new EmojiTab();
        tabs[5].tabTag = "tab_tag_del";
        tabs[5].totalPages = R.drawable.emojicon_tab_icon_del_theme_l;

        EmojiTabClickListener tabListener = new EmojiTabClickListener();
        for (EmojiTab tab : tabs) {
            tab.iconView = new ImageView(getContext());
            // The tab object is stored as the view's tag, so EmojiTabClickListener can recover it
            // from the clicked view.
            tab.iconView.setTag(tab);

            // Only the category tabs select a page on click. The delete tab's touches go to a
            // RepeatClickListener wrapping BackspaceClickListener, so it never reaches selectTab.
            if (!"tab_tag_del".equals(tab.tabTag)) {
                tab.iconView.setOnClickListener(tabListener);
            }
            else {
                tab.iconView.setClickable(true);
                tab.iconView.setOnTouchListener(new RepeatClickListener(500, 50, new BackspaceClickListener()));
            }
        }
    }

    /**
     * Each icon has width 0 and weight 1, so the icons split the row's width equally. The 1-pixel
     * dividers go only between icons: six tabs give five dividers, laid out as icon, divider,
     * icon, …, icon.
     */
    private void populateTabHost() {
        LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT);
        lp1.weight = 1;

        LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(1, ViewGroup.LayoutParams.MATCH_PARENT);

        tabDividers = new View[tabs.length - 1];
        for (int i = 0; i < tabs.length; i++) {
            EmojiTab tab = tabs[i];

            tabHost.addView(tab.iconView, lp1);

            if (i < tabs.length - 1) {
                tabDividers[i] = new View(getContext());
                tabHost.addView(tabDividers[i], lp2);
            }
        }
    }

    class EmojiTabClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            selectTab((EmojiTab)view.getTag());
        }
    }

    class BackspaceClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            sendBackspace();
        }
    }

    /**
     * A linear search that returns null when no tab has the tag. tag must not be null, because
     * tag.equals is called on it.
     */
    private EmojiTab findTabByTag(String tag) {
        EmojiTab resultTab = null;
        for (EmojiTab tab : tabs) {
            if (tag.equals(tab.tabTag)) {
                resultTab = tab;
                break;
            }
        }

        return resultTab;
    }

    /**
     * emojiTab must not be null. Fragments are looked up by tag through the FragmentManager, so a
     * fragment the manager already holds is reused rather than added again.
     */
    void selectTab(EmojiTab emojiTab) {
        if (selectedTag != null && selectedTag.equals(emojiTab.tabTag)) {
            return ;
        }

        FragmentTransaction transaction = fragmentManager.beginTransaction();

        Fragment currentFragment = null;
        if (!TextUtils.isEmpty(selectedTag)) {
            currentFragment = fragmentManager.findFragmentByTag(fragmentTag(selectedTag));
        }

        // Detaching keeps the old fragment in the manager, so selecting its tab again reattaches
        // it without building a new pager.
        if (currentFragment != null && !currentFragment.isDetached()) {
            transaction.detach(currentFragment);
        }

        Fragment selectedFragment = fragmentManager.findFragmentByTag(fragmentTag(emojiTab.tabTag));
        if (selectedFragment == null) {
            selectedFragment = EmojiPagerFragment.newInstance(emojiTab.emojis,
                    emojiTab.pageIndex, emojiTab.rowCount, emojiTab.columnCount);
            transaction.add(R.id.emojicon_input_widget_fragment_container, selectedFragment, fragmentTag(emojiTab.tabTag));
        }

        // Attaching a fragment that was just added has no extra effect, and for a previously
        // detached fragment it rebuilds its view. The commit is scheduled to run later, not
        // applied at once.
        transaction.attach(selectedFragment);
        transaction.commit();

        updateTabSelection(emojiTab);

        // Updated last, so the early-return check at the top compares against the tab that was
        // showing before this call.
        selectedTag = emojiTab.tabTag;
    }

    private void updateTabSelection(EmojiTab emojiTab) {
        for (EmojiTab tab : tabs) {
            if (tab != emojiTab) {
                tab.iconView.setSelected(false);
            }
            else {
                tab.iconView.setSelected(true);
            }
        }
    }

    /**
     * Looks for focus in the whole window through the root view, so the EditText may live outside
     * this widget. If the focused view is not an EditText, nothing happens.
     */
    final void sendBackspace() {
        View view = getRootView().findFocus();
        if(view != null && view instanceof EditText) {
            ((EditText)view).dispatchKeyEvent(new KeyEvent(
                    0L, 0L, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL, 0, 0, 0, 0,
                    KeyEvent.FLAG_SOFT_KEYBOARD | KeyEvent.FLAG_KEEP_TOUCH_MODE));
        }
    }

    /**
     * Gives each tab its own fragment tag, made from the fixed prefix, the tab host id and the tab
     * tag, such as "android:switcher:<id>:tab_tag_people".
     */
    private static String fragmentTag(String tag) {
        return "android:switcher:" + R.id.emojicon_input_widget_tab_host + ":" + tag;
    }

    static {
        // Adding 0.5 before the int cast rounds to the nearest pixel. For example, at density 1.5,
        // PAGE_HEIGHT is (int)(253.5 + 0.5) = 254 and PAGE_BOTTOM_PADDING is (int)(40.5 + 0.5) =
        // 41.
        FULL_WIDTH = MailUiHelper.screenWidth;
        PAGE_HEIGHT = (int)(169f * MailUiHelper.screenDensity + 0.5f);
        PAGE_BOTTOM_PADDING = (int)(27f * MailUiHelper.screenDensity + 0.5f);
        TAB_HEIGHT = (int)(47f * MailUiHelper.screenDensity + 0.5f);
        COLUMN_WIDTH = (int)(30f * MailUiHelper.screenDensity + 0.5f);
    }
}
