/*
 * Shows a fixed FAQ web page in a WebView under a title bar. Unlike the settings list screens, the
 * right title button stays visible with a feedback icon and its own click listener. The screen
 * never asks for the app lock.
 */
package com.syvafen.mail.activity.settings;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;

import com.syvafen.mail.R;
import com.syvafen.mail.activity.BaseActivity;
import com.syvafen.mail.widget.TitleBar;

public class FAQActivity extends BaseActivity {

    private TitleBar titleBar;
    private ImageView leftButton;
    private ImageView rightButton;
    private WebView webView;

    public static void start(Activity caller) {
        caller.startActivity(new Intent(caller, FAQActivity.class));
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
        setContentView(R.layout.activity_faq);
        initViews();
        setFlingListener(new FaqCloseCallback(this));
    }

    private void initViews() {
        initTitleBar();

        webView = (WebView)findViewById(R.id.faq_webview);
        // The page address is fixed, and nothing from the caller's intent is used.
        String url = "http://www.product.example/faq";
        webView.loadUrl(url);
        // Only the scroll bars are hidden; the page still scrolls.
        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);

        WebSettings settings = webView.getSettings();
        // Pinch zoom works through the built-in controls, while setDisplayZoomControls(false)
        // hides their on-screen buttons.
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
        settings.setDisplayZoomControls(false);
        settings.setLoadsImagesAutomatically(true);
    }

    private void initTitleBar() {
        titleBar = (TitleBar) findViewById(R.id.titlebar);
        leftButton = titleBar.getLeftBtn();
        rightButton = titleBar.getRightBtn();

        titleBar.setTitle(getString(R.string.faq));
        leftButton.setOnClickListener(new FaqCloseListener(this));
        rightButton.setOnClickListener(new FeedbackMailClickListener(this));
    }

    @Override
    protected void applyTheme(int theme) {
        super.applyTheme(theme);

        // Uses the about screen's background resource rather than the list screens' one.
        findViewById(R.id.root).setBackgroundDrawable(themeHelper.getDrawable(R.drawable.activity_about_background_theme_l));

        titleBar.applyTheme(theme);

        leftButton.setImageDrawable(themeHelper.getDrawable(R.drawable.btn_back_theme_l));
        rightButton.setImageDrawable(themeHelper.getDrawable(R.drawable.settings_feedback_theme_l));
    }
}
