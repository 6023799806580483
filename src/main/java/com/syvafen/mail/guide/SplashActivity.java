/*
 * Splash screen that holds the user until data migration and account loading are done, then
 * navigates after at least 800 milliseconds. When no migration is needed, it stamps startTime and
 * waits for accounts. Otherwise it starts the migration if one is not already running, shows a
 * non-cancelable progress dialog, and lets SplashMigrationCallback resume the same path when
 * migration finishes. Account loading is awaited through SplashAccountLoadCallback, and
 * scheduleNavigation posts SplashNavigationTask to the main looper.
 */
package com.syvafen.mail.guide;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.syvafen.mail.R;
import com.syvafen.mail.activity.BaseActivity;
import com.syvafen.mail.helper.datamigration.DataMigrationManager;

import account.AccountManager;
import app.dialog.WaitingDialog;

public final class SplashActivity extends BaseActivity {
    /** 启动时间 */
    long startTime;
    /** 账户管理 */
    AccountManager accountManager;
    /** 进度对话框 */
    private WaitingDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        
        if (!DataMigrationManager.INSTANCE.needsMigration()) {
            startTime = System.currentTimeMillis();
            scheduleNavigationWhenLoaded();
        } else {
            if (!DataMigrationManager.INSTANCE.isMigrating()) {
                DataMigrationManager.INSTANCE.startMigration();
            }
            showProgress(R.string.data_migration_prompt, false);
            DataMigrationManager.INSTANCE
                .addListener(new SplashMigrationCallback(this));
        }
    }

    @Override
    public boolean isAppLockRequired() {
        return false;
    }

    /** 禁用返回 */
    @Override
    public void onBackPressed() {}

    /** 等待账户加载完成后调度导航 */
    final void scheduleNavigationWhenLoaded() {
        accountManager = AccountManager.getInstance();
        if (accountManager.isLoaded()) {
            scheduleNavigation();
        } else {
            accountManager.addAccountListener(new SplashAccountLoadCallback(this));
        }
    }
    
    /** 调度导航，启动页至少显示800毫秒 */
    final void scheduleNavigation() {
        long timeCurrent = System.currentTimeMillis();
        long timeInterval = timeCurrent - startTime;
        // The remaining delay is 800 ms minus the time elapsed since startTime, floored at 0. For
        // example, after 300 ms it waits 500 ms; after 1200 ms the value is -400, which becomes 0.
        timeInterval = 800L - timeInterval;
        timeInterval = timeInterval < 0 ? 0 : timeInterval;
        new Handler(Looper.getMainLooper()).postDelayed(new SplashNavigationTask(this), timeInterval);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The progress dialog is dismissed on destroy so that it does not outlive the activity.
        dismissProgress();
    }

    /** 展示进度 */
    private void showProgress(int promptId, boolean cancelable) {
        if (progressDialog == null) {progressDialog = new WaitingDialog(this);}
        progressDialog.setCancelable(cancelable);
        progressDialog.setPrompt(getResources().getString(promptId));
        if (!progressDialog.isShowing()) {progressDialog.show();}
    }

    /** 移除进度 */
    final void dismissProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {progressDialog.dismiss();}
    }
}
