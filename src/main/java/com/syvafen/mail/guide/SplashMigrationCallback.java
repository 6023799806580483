/*
 * Migration listener for the splash screen: when migration finishes, it hides the progress dialog
 * and restarts the 800 ms minimum from now before waiting for accounts.
 */
package com.syvafen.mail.guide;

import com.syvafen.mail.helper.datamigration.MigrationListener;

/** 数据迁移 */
class SplashMigrationCallback implements MigrationListener {
    final SplashActivity activity;
    SplashMigrationCallback(SplashActivity activity) {this.activity = activity;}
    @Override public void onFinished() {
        activity.dismissProgress();
        activity.startTime = System.currentTimeMillis();
        activity.scheduleNavigationWhenLoaded();
    }
}
