/*
 * Click handler that opens the account password update screen directly from the password settings
 * activity, with no unlock step.
 */
package com.syvafen.mail.activity.settings;

import android.view.View;

class ChangePasswordClickListener implements View.OnClickListener {
    final SetPasswordMainActivity activity;

    ChangePasswordClickListener(SetPasswordMainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        UpdateAccountPasswordActivity.start(activity);
    }
}
