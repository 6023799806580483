/*
 * Click handler for the header's password row: in both cases it asks for an unlock first, then
 * hands off to a different opener depending on whether a password already exists.
 */
package com.syvafen.mail.activity.settings;

import android.view.View;

import com.syvafen.mail.helper.AppLockManager;

class SetPasswordToggleListener implements View.OnClickListener {
    final SettingsMainHeaderView owner;
    final AppLockManager lockManager;


    SetPasswordToggleListener(SettingsMainHeaderView owner, AppLockManager lockManager) {
        this.owner = owner;
        this.lockManager = lockManager;
    }

    @Override
    public void onClick(View v) {
        if(lockManager.hasPassword()) {//是否有密码
            // With a password set, uses requireUnlock and SetPasswordMainOpener; without one,
            // requireUnlockWithResult and UpdatePasswordOpener.
            lockManager.requireUnlock(owner.settingsActivity,false,new SetPasswordMainOpener(this));
        } else {
            lockManager.requireUnlockWithResult(owner.settingsActivity,false,new UpdatePasswordOpener(this));
        }
    }
}
