/*
 * Starts the automatic account setup screen when the add-account control is clicked, using the
 * account list view's own context rather than the host activity.
 */
package com.syvafen.mail.fragmentview;

import android.view.View;

import com.syvafen.mail.activity.AutoAccountSetupActivity;

class AddAccountClickListener implements View.OnClickListener {

    final AccountListFragmentView accountFragment;

    AddAccountClickListener(AccountListFragmentView accountFragment) {
        this.accountFragment = accountFragment;
    }

    @Override
    public void onClick(View v) {
        AutoAccountSetupActivity.start(this.accountFragment.getContext());
    }
}
