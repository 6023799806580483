/*
 * Search title bar with a text input, a clear button and four field tabs (from, to, subject, all).
 * initViews must run once the children exist: it looks them up, attaches listeners built around
 * this bar and the SearchFragment, focuses the input and queues the keyboard. setSearchField keeps
 * at most one tab selected. After a state restore, the clear button is shown only for a focused,
 * non-empty input. applyTheme reads the theme manager set in initViews, so it must come after it.
 */
package com.syvafen.mail.widget;

import android.content.Context;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.theme.ThemeManager;
import app.ui.SearchFragment;
import com.syvafen.mail.R;
import com.syvafen.mail.util.MailUiHelper;

public final class TitleBar4SearchFragment extends LinearLayout {

    EditText searchInput;
    ImageView clearBtn;
    SearchFragment searchListener;
    private TextView fromField;
    private TextView toField;
    private TextView subjectField;
    private TextView allField;
    private ImageView divider1;
    private ImageView divider2;
    private ImageView divider3;
    private int fieldWidth;
    private ThemeManager themeManager;

    /**
     * True only while the children's saved state is being restored, so that code reached during
     * restore can tell restored changes from user input.
     */
    boolean restoringState = false;

    public TitleBar4SearchFragment(Context context) {
        super(context);
    }

    public TitleBar4SearchFragment(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TitleBar4SearchFragment(Context context, AttributeSet attrs,
            int defStyle) {
        super(context, attrs, defStyle);
    }

    public void initViews(SearchFragment listener) {
        themeManager = ThemeManager.getInstance();
        this.searchListener = listener;
        // A quarter of the screen width, e.g. 1080 gives 270.
        fieldWidth = MailUiHelper.screenWidth / 4;
        clearBtn = (ImageView) findViewById(R.id.clear_search_btn);
        clearBtn.setOnClickListener(new SearchClearClickListener(this));
        searchInput = (EditText) findViewById(R.id.search_input);
        searchInput.setOnEditorActionListener(
                new SearchTitleBarEditorActionListener(this));
        searchInput.setOnFocusChangeListener(new SearchTitleBarFocusListener(this));
        searchInput.addTextChangedListener(new SearchTitleBarTextWatcher(this));

        fromField = (TextView) findViewById(R.id.search_field_from);
        fromField.setOnClickListener(new FromFilterClickListener(this));
        toField = (TextView) findViewById(R.id.search_field_to);
        toField.setOnClickListener(new ToFilterClickListener(this));
        subjectField = (TextView) findViewById(R.id.search_field_subject);
        subjectField.setOnClickListener(new SubjectFilterClickListener(this));
        allField = (TextView) findViewById(R.id.search_field_all);
        allField.setOnClickListener(new AllFilterClickListener(this));

        // Focus is requested before the keyboard task is queued, so the input is focused when that
        // task runs.
        searchInput.requestFocus();
        // Posted rather than run at once, so it runs later on the UI thread.
        post(new ShowKeyboardRunnable(this));
        divider1 = (ImageView) findViewById(R.id.search_ttitle_bar_divider_1);
        divider2 = (ImageView) findViewById(R.id.search_ttitle_bar_divider_2);
        divider3 = (ImageView) findViewById(R.id.search_ttitle_bar_divider_3);
    }

    public String getSearchText() {
        // Returns an empty string when nothing has been typed.
        return searchInput.getText().toString();
    }

    @Override
    protected void dispatchRestoreInstanceState(
            SparseArray<Parcelable> container) {
        restoringState = true;
        // The super call restores each child's saved state, including the input's text, which can
        // fire the text watcher while the flag is up.
        super.dispatchRestoreInstanceState(container);
        restoringState = false;
        // The clear button is visible only for a focused input with text; an empty or unfocused
        // input hides it but keeps its space (INVISIBLE).
        if (searchInput.isFocused()) {
            String query = searchInput.getText().toString();
            if (TextUtils.isEmpty(query)) {
                clearBtn.setVisibility(View.INVISIBLE);
            } else {
                clearBtn.setVisibility(View.VISIBLE);
            }
        } else {
            clearBtn.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
    }

    public void setSearchField(SearchScope searchField) {
        // All four tabs are cleared first, so afterwards at most one is selected; the default
        // branch leaves none selected.
        fromField.setSelected(false);
        toField.setSelected(false);
        subjectField.setSelected(false);
        allField.setSelected(false);

        // A null searchField throws NullPointerException at this switch.
        switch (searchField) {
        case FROM:
            fromField.setSelected(true);
            break;
        case TO:
            toField.setSelected(true);
            break;
        case SUBJECT:
            subjectField.setSelected(true);
            break;
        case ALL:
            allField.setSelected(true);
            break;
        default:
            break;
        }
    }

    public void applyTheme(int index) {
        setBackgroundDrawable(themeManager
                .getDrawable(R.drawable.titlebar_background_theme_l));
        findViewById(R.id.searchbar).setBackgroundDrawable(
                themeManager.getDrawable(R.drawable.fragment_search_searchbar_background_theme_l));
        ((ImageView) findViewById(R.id.search_icon)).setImageDrawable(themeManager
                .getDrawable(R.drawable.ic_search_theme_l));
        clearBtn.setImageDrawable(themeManager
                .getDrawable(R.drawable.btn_clear_theme_l));
        searchInput.setTextColor(themeManager
                .getColor(R.color.input_text_color_theme_l));
        searchInput.setHintTextColor(themeManager
                .getColor(R.color.input_hint_text_color_theme_l));
        findViewById(R.id.divider).setBackgroundDrawable(themeManager
                .getDrawable(R.drawable.fragment_search_divider_theme_l));
        // The tabs take a ColorStateList so their text color can follow the selected state set by
        // setSearchField.
        fromField.setTextColor(themeManager
                .getColorStateList(R.color.search_field_text_color_theme_l));
        toField.setTextColor(themeManager
                .getColorStateList(R.color.search_field_text_color_theme_l));
        subjectField.setTextColor(themeManager
                .getColorStateList(R.color.search_field_text_color_theme_l));
        allField.setTextColor(themeManager
                .getColorStateList(R.color.search_field_text_color_theme_l));
        divider1.setImageDrawable(themeManager
                .getDrawable(R.drawable.titlebar_contact_divider_theme_l));
        divider2.setImageDrawable(themeManager
                .getDrawable(R.drawable.titlebar_contact_divider_theme_l));
        divider3.setImageDrawable(themeManager
                .getDrawable(R.drawable.titlebar_contact_divider_theme_l));
    }
}
