/*
 * Shows a menu of three rows under a title bar: clear, new password and change account, each with
 * its own click listener. onCreate inflates the layout and fills the title bar and then the rows
 * in order. applyTheme later restyles the same fields, so it depends on initViews having run.
 */
package com.syvafen.mail.activity.settings;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvafen.mail.R;
import com.syvafen.mail.activity.BaseActivity;
import com.syvafen.mail.widget.TitleBar;

/**
 * 密码辅类菜单
 */
public final class SetPasswordMainActivity extends BaseActivity {
    private TitleBar titleBar;
    private ImageView leftButton;
    private ImageView rightButton;

    /**
     * Each row keeps its container, title and arrow, so the theme helpers can reach all three
     * parts.
     */
    private View clearRow;
    private TextView clearTitle;
    private ImageView clearArrow;

    private View newPasswordRow;
    private TextView newPasswordTitle;
    private ImageView newPasswordArrow;

    private View changeAccountRow;
    private TextView changeAccountTitle;
    private ImageView changeAccountArrow;

    public static void start(Activity caller) {
        caller.startActivity(new Intent(caller, SetPasswordMainActivity.class));
    }

    /**
     * This screen always needs the app lock.
     */
    @Override
    public boolean isAppLockRequired() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings_set_passwd_main);
        initViews();
        setFlingListener(new SetPasswordFinishListener(this));
    }

    /**
     * Sets every field the theme helpers use; the rows do not depend on each other, only on the
     * layout being set.
     */
    private void initViews() {
        initTitleBar();
        initClearRow();
        initNewPasswordRow();
        initChangeAccountRow();
    }

    private void initTitleBar() {
        titleBar = (TitleBar) findViewById(R.id.titlebar);
        leftButton = titleBar.getLeftBtn();
        rightButton = titleBar.getRightBtn();

        titleBar.setTitle(getString(R.string.settings_set_passwd_title));

        leftButton.setOnClickListener(new SetPasswordBackClickListener(this));
        rightButton.setVisibility(View.GONE);
    }

    private void initClearRow() {
        clearRow = findViewById(R.id.clear);
        // Children are looked up inside the row because all three rows use the same name and arrow
        // ids; a lookup on the activity would return only the first match.
        clearTitle = (TextView) clearRow.findViewById(R.id.name);
        clearArrow = (ImageView) clearRow.findViewById(R.id.arrow);

        clearRow.setOnClickListener(new ClearPasswordClickListener(this));
        clearTitle.setText(R.string.settings_set_passwd_clear);
    }

    private void initNewPasswordRow() {
        newPasswordRow = findViewById(R.id.new_passwd);
        newPasswordTitle = (TextView) newPasswordRow.findViewById(R.id.name);
        newPasswordArrow = (ImageView) newPasswordRow.findViewById(R.id.arrow);

        newPasswordRow.setOnClickListener(new SetPasswordClickListener(this));
        newPasswordTitle.setText(R.string.settings_set_passwd_new);
    }

    private void initChangeAccountRow() {
        changeAccountRow = findViewById(R.id.change_account);
        changeAccountTitle = (TextView) changeAccountRow.findViewById(R.id.name);
        changeAccountArrow = (ImageView) changeAccountRow.findViewById(R.id.arrow);

        changeAccountRow.setOnClickListener(new ChangePasswordClickListener(this));
        changeAccountTitle.setText(R.string.settings_set_passwd_change_account);
    }

    @Override
    protected void applyTheme(int theme) {
        super.applyTheme(theme);

        findViewById(R.id.root).setBackgroundDrawable(themeHelper.getDrawable(R.drawable.activity_background_theme_l));

        titleBar.applyTheme(theme);
        leftButton.setImageDrawable(themeHelper.getDrawable(R.drawable.btn_back_theme_l));

        // Rows are themed top to bottom with the first, middle and last backgrounds, so together
        // they render as one grouped block.
        themeClearRow();
        themeNewPasswordRow();
        themeChangeAccountRow();
    }

    private void themeClearRow() {
        clearRow.setBackgroundDrawable(themeHelper.getDrawable(R.drawable.listitem_setting_no_icon_first_bg_theme_l));
        clearTitle.setTextColor(themeHelper.getColor(R.color.listitem_settings_tag_text_color_theme_l));
        clearArrow.setImageDrawable(themeHelper.getDrawable(R.drawable.listitem_setting_right_arrow_icon_theme_l));
    }

    /**
     * Same text color and arrow icon as the other two rows; only the middle-item background
     * differs.
     */
    private void themeNewPasswordRow() {
        newPasswordRow.setBackgroundDrawable(themeHelper.getDrawable(R.drawable.listitem_setting_no_icon_middle_bg_theme_l));
        newPasswordTitle.setTextColor(themeHelper.getColor(R.color.listitem_settings_tag_text_color_theme_l));
        newPasswordArrow.setImageDrawable(themeHelper.getDrawable(R.drawable.listitem_setting_right_arrow_icon_theme_l));
    }

    private void themeChangeAccountRow() {
        changeAccountRow.setBackgroundDrawable(themeHelper.getDrawable(R.drawable.listitem_setting_no_icon_last_bg_theme_l));
        changeAccountTitle.setTextColor(themeHelper.getColor(R.color.listitem_settings_tag_text_color_theme_l));
        changeAccountArrow.setImageDrawable(themeHelper.getDrawable(R.drawable.listitem_setting_right_arrow_icon_theme_l));
    }
}
