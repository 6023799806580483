/*
 * Redraws the account list whenever the account layer reports a removal; both ids are ignored, so
 * any removal refreshes the whole adapter.
 */
package com.syvafen.mail.fragmentview;

import account.RemovedListener;

class AccountListChangeListener implements RemovedListener {

    final AccountListFragmentView accountFragment;

    AccountListChangeListener(AccountListFragmentView accountFragment) {
        this.accountFragment = accountFragment;
    }

    @Override
    public void onRemoved(long accountId, long folderId) {
        this.accountFragment.adapter.notifyDataSetChanged();
    }
}
