package com.syvafen.mail.fragmentview;

import android.view.View;

class AccountRefreshClickListener implements View.OnClickListener {

    final AccountListFragmentView accountFragment;

    AccountRefreshClickListener(AccountListFragmentView accountFragment) {
        this.accountFragment = accountFragment;
    }

    @Override
    public void onClick(View v) {
        // Refreshing is delegated to the host, with true passed as its argument.
        this.accountFragment.host.refresh(true);
    }
}
