/*
 * Refreshes the settings activity's cached account list whenever accounts change, finishing the
 * activity once none remain and otherwise redrawing the list from the new accounts.
 */
package com.syvafen.mail.activity.settings;

import account.AccountChangeListener;

class AccountsChangedCallback implements AccountChangeListener {
    final SettingsMainActivity activity;

    AccountsChangedCallback(SettingsMainActivity activity) {
        this.activity = activity;
    }
    //账户改变回调
    @Override
    public void onAccountChanged() {
        // Overwrites the activity's shared list so refreshList reads the current accounts.
        activity.accounts = activity.accountManager.getAccounts();

        if(activity.accounts.isEmpty()) {//无账户
            activity.finish();
        } else {
            activity.refreshList();//刷新账户列表
        }
    }
}
