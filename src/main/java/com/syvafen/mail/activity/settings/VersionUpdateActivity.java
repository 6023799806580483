/*
 * Screen that shows either a version check page or a download page in one container, switching
 * between two fragments. Which page appears is decided in onCreate from saved state, or from
 * whether a download task exists, and applied in onStart; the choice is saved across recreation
 * under one bundle key. Each show method reuses a fragment the manager already holds under its tag
 * before creating a new one.
 */
package com.syvafen.mail.activity.settings;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;

import app.ui.UpdateCheckFragment;
import app.ui.VersionUpdateFragment;
import com.syvafen.mail.R;
import com.syvafen.mail.activity.BaseActivity;
import com.syvafen.mail.helper.AppUpdateManager;

public class VersionUpdateActivity extends BaseActivity  {
    private final AppUpdateManager preferences = AppUpdateManager.getInstance();
    /**
     * Fragment last placed in the container by this instance; it is null after recreation, which
     * is why the show methods look fragments up by tag.
     */
    private Fragment currentFragment;
    private ImageView backButton;
    /**
     * True while the download page is chosen; each show method sets it, and it is the value
     * written to the saved state.
     */
    private boolean showingDownload;

    @Override
    public boolean isAppLockRequired() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_version_update);
        // Must run before onStart, which reads showingDownload to pick the page.
        restoreState(savedInstanceState);
        initViews();
        setFlingListener(new VersionUpdateBackListener(this));
    }

    /**
     * 显示下载页面
     */
    public void showDownloadPage() {
        showingDownload = true;
        // Skips the transaction when the download fragment is already current, so repeated onStart
        // calls do not replace it.
        if((currentFragment==null) || !(currentFragment instanceof VersionUpdateFragment) ){
            FragmentManager fragmentManager = getFragmentManager();
            FragmentTransaction tx = fragmentManager.beginTransaction();
            currentFragment = fragmentManager.findFragmentByTag("download");
            if (currentFragment == null) {
                currentFragment = new VersionUpdateFragment();
                tx.replace(R.id.container, currentFragment, "download");
            } else {
                tx.replace(R.id.container, currentFragment);
            }
            tx.commit();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        //恢复状态
        if(showingDownload) {
            showDownloadPage();
        } else {
            showVersionCheckFragment();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putBoolean("is_showing_download",showingDownload);
    }

    /**
     * 恢复状态
     */
    private void restoreState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            showingDownload = savedInstanceState.getBoolean("is_showing_download");
        }
        else{
            // With no saved state, an existing download task opens the screen straight on the
            // download page.
            showingDownload = preferences.hasDownloadTask();
        }
    }

    /**
     * 页面初始化
     */
    private void initViews() {
        backButton = (ImageView) findViewById(R.id.back_btn);
        backButton.setOnClickListener(new VersionUpdateCloseClickListener(this));
    }

    private void showVersionCheckFragment() {
        showingDownload = false;
        // Same reuse-by-tag logic as showDownloadPage, keyed "version_check".
        if((currentFragment==null) || !(currentFragment instanceof UpdateCheckFragment) ){
            FragmentManager fragmentManager = getFragmentManager();
            FragmentTransaction tx = fragmentManager.beginTransaction();
            currentFragment = fragmentManager.findFragmentByTag("version_check");
            if (currentFragment == null) {
                currentFragment = new UpdateCheckFragment();
                tx.replace(R.id.container, currentFragment, "version_check");
            } else {
                tx.replace(R.id.container, currentFragment);
            }
            tx.commit();
        }
    }

    @Override
    protected void applyTheme(int theme){
        super.applyTheme(theme);

        backButton.setImageDrawable(themeHelper.getDrawable(R.drawable.ic_update_btn_back_theme_l));
    }

    public static void start(Activity activity) {
        Intent intent = new Intent(activity, VersionUpdateActivity.class);

        activity.startActivity(intent);
    }
}
