/*
 * Moves focus to the password field when an autocomplete suggestion is picked, after reporting
 * that autocomplete was used.
 */
package com.syvafen.mail.activity;

import android.view.View;
import android.widget.AdapterView;

class AccountItemClickListener implements AdapterView.OnItemClickListener {
    final AutoAccountSetupActivity activity;
    AccountItemClickListener(AutoAccountSetupActivity value) {
        super();
        activity = value;
    }

    @Override
    public void onItemClick(AdapterView<?> listView, View v, int position, long id) {
        // Any failure while tracking is swallowed so the focus change below still happens.
        try {
            activity.trackAutocompleteUsed();
        } catch (Throwable e) {
        }
        activity.passwordInput.requestFocus();
    }
}
