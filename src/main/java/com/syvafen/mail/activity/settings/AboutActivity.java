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

public class AboutActivity extends BaseActivity {
    private TitleBar titleBar;
    private ImageView leftButton;
    private ImageView rightButton;
    private ImageView nameImage;
    private ImageView logoImage;
    private TextView copyrightLineOne;
    private TextView copyrightLineTwo;

    /**
     * Plain startActivity with no extras and no request code, so no result comes back to the
     * caller.
     */
    public static void start(Activity caller) {
        caller.startActivity(new Intent(caller, AboutActivity.class));
    }

    /**
     * This screen never needs the app lock.
     */
    @Override
    public boolean isAppLockRequired() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        initViews();
        setFlingListener(new AboutFinishListener(this));
    }

    /**
     * Must run after setContentView, because every lookup here searches the activity_about layout;
     * applyTheme relies on all four fields being set.
     */
    private void initViews() {
        initTitleBar();

        nameImage = (ImageView) findViewById(R.id.name_image);
        logoImage = (ImageView) findViewById(R.id.logo);
        copyrightLineOne = (TextView) findViewById(R.id.copyright_line_one);
        copyrightLineTwo = (TextView) findViewById(R.id.copyright_line_two);
    }

    private void initTitleBar() {
        titleBar = (TitleBar) findViewById(R.id.titlebar);
        leftButton = titleBar.getLeftBtn();
        rightButton = titleBar.getRightBtn();

        titleBar.setTitle(getString(R.string.about));

        leftButton.setOnClickListener(new AboutCloseClickListener(this));
        // The right slot of the title bar has no use on this screen, and GONE also removes the
        // space it would take.
        rightButton.setVisibility(View.GONE);
    }

    @Override
    protected void applyTheme(int theme) {
        super.applyTheme(theme);

        // The background resource is the one FAQActivity also uses, not the one the settings list
        // screens use.
        findViewById(R.id.root).setBackgroundDrawable(themeHelper.getDrawable(R.drawable.activity_about_background_theme_l));

        titleBar.applyTheme(theme);
        leftButton.setImageDrawable(themeHelper.getDrawable(R.drawable.btn_back_theme_l));

        nameImage.setImageDrawable(themeHelper.getDrawable(R.drawable.about_logo_1_theme_l));

        logoImage.setImageDrawable(themeHelper.getDrawable(R.drawable.about_logo_2_theme_l));

        copyrightLineOne.setTextColor(themeHelper.getColor(R.color.about_copyright_text_color_theme_l));
        copyrightLineTwo.setTextColor(themeHelper.getColor(R.color.about_copyright_text_color_theme_l));
    }
}
