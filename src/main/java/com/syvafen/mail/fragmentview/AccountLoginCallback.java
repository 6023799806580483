/*
 * Completes an account switch that AccountItemClickListener put behind the app lock. On unlock it
 * switches the host to the stored account and shows the bottom menu, repeating the unlocked path;
 * on denial nothing changes.
 */
package com.syvafen.mail.fragmentview;

import android.app.Activity;

import com.syvafen.mail.helper.UnlockCallback;

import app.folder.MailAccount;

class AccountLoginCallback implements UnlockCallback {

    final AccountItemClickListener outer;
    final MailAccount item;

    AccountLoginCallback(AccountItemClickListener outer, MailAccount item) {
        this.outer = outer;
        this.item = item;
    }

    @Override
    public void onUnlocked(Activity activity) {
        this.outer.accountFragment.host.switchAccount(this.item.getId());
        this.outer.accountFragment.host.toggleBottomMenu(true);
    }

    @Override
    public void onDenied(Activity activity) {

    }
}
