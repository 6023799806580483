/*
 * Refreshes the account list on every new-mail report, whatever the account, folder or count, so
 * the adapter redraws from current data.
 */
package com.syvafen.mail.fragmentview;

import com.syvafen.mail.helper.NewMailListener;

class AccountSyncListener implements NewMailListener {

    final AccountListFragmentView accountFragment;

    AccountSyncListener(AccountListFragmentView accountFragment) {
        this.accountFragment = accountFragment;
    }

    @Override
    public void onNewMail(long accountId, long folderId, int size) {
        this.accountFragment.adapter.notifyDataSetChanged();
    }
}
