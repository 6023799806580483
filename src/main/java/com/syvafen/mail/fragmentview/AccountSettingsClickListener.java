/*
 * Opens the main settings screen when the account page's settings control is clicked, starting it
 * from the host's activity rather than from this view's context.
 */
package com.syvafen.mail.fragmentview;

import android.view.View;

import com.syvafen.mail.activity.settings.SettingsMainActivity;

class AccountSettingsClickListener implements View.OnClickListener {

    final AccountListFragmentView accountFragment;

    AccountSettingsClickListener(AccountListFragmentView accountFragment) {
        this.accountFragment = accountFragment;
    }

    @Override
    public void onClick(View v) {
        SettingsMainActivity.start(this.accountFragment.host.getActivity());
    }
}
