/*
 * Handles a tap in the account list. When the tapped account differs from the current one, it
 * checks whether the app lock guards that account. It then either switches the host to the account
 * and shows the bottom menu, or asks for an unlock and lets AccountLoginCallback do the same
 * switch afterwards.
 */
package com.syvafen.mail.fragmentview;

import android.view.View;
import android.widget.AdapterView;

import com.syvafen.mail.helper.AppLockManager;

import app.folder.MailAccount;
import app.folder.UnifiedAccount;

class AccountItemClickListener implements AdapterView.OnItemClickListener {

    final AccountListFragmentView accountFragment;

    AccountItemClickListener(AccountListFragmentView accountFragment) {
        this.accountFragment = accountFragment;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        MailAccount item = (MailAccount) parent.getItemAtPosition(position);
        // Nothing happens when no account is current yet or when the tapped account is already
        // current; accounts are compared by id.
        if (this.accountFragment.currentAccount != null && this.accountFragment.currentAccount.getId() != item.getId()) {
            boolean isLocked = false;
            // The unified account is gated by the general protection check, and any other account
            // by a check on its own id.
            if (item instanceof UnifiedAccount) {
                isLocked = AppLockManager.INSTANCE.isProtectionRequired();
            } else {
                isLocked = AppLockManager.INSTANCE.isFolderProtected(item.getId());
            }
            if (!isLocked) {
                this.accountFragment.host.switchAccount(item.getId());
                this.accountFragment.host.toggleBottomMenu(true);
            } else {
                AppLockManager.INSTANCE.requireUnlock(this.accountFragment.host.getActivity(), false, new AccountLoginCallback(this, item));
            }
        }
    }
}
