/*
 * Runs when account syncing is done: stops listening for account changes, hides the loading
 * dialog, closes the screen if no accounts remain, then reports the accounts as loaded.
 */
package com.syvafen.mail.activity.settings;

import account.SyncDoneListener;

class AccountRemovedCallback implements SyncDoneListener {
    final SettingsBaseAtLeastOneAccountLoadedActivity activity;

    AccountRemovedCallback(SettingsBaseAtLeastOneAccountLoadedActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDone() {
        activity.accountManager.removeAccountListener( activity.accountListener);//取消账户监听
        activity.dismissAccountLoadingDialog();

        if(activity.accountManager.getAccounts().isEmpty()) {//无账户就退出页面
            activity.finish();
        }

        activity.onAccountsLoaded();
    }
}
