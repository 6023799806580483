package com.syvafen.mail.fragmentview;

import android.view.View;

class AccountRefreshClickListener implements View.OnClickListener {

    final AccountListFragmentView accountFragment;

    AccountRefreshClickListener(AccountListFragmentView accountFragment) {
        this.accountFragment = accountFragment;
    }

    @Override
    public void onClick(View v) {
        // The host toggles the account page closed, back to the folder list, animated.
        this.accountFragment.host.toggleTopMenu(true);
    }
}
