/*
 * One-shot account-load listener for the splash screen: when syncing is done it unregisters
 * itself, then schedules the splash navigation.
 */
package com.syvafen.mail.guide;

import account.SyncDoneListener;

/** 账户加载回调 */
class SplashAccountLoadCallback implements SyncDoneListener {
    final SplashActivity activity;
    SplashAccountLoadCallback(SplashActivity activity) {this.activity = activity;}
    @Override public void onDone() {
        activity.accountManager.removeAccountListener(this);
        activity.scheduleNavigation();
    }
}
