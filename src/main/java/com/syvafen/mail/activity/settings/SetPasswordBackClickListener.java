/*
 * Back button handler for the password settings screen that simply finishes the activity it was
 * given.
 */
package com.syvafen.mail.activity.settings;

import android.view.View;

class SetPasswordBackClickListener implements View.OnClickListener {
    final SetPasswordMainActivity activity;

    SetPasswordBackClickListener(SetPasswordMainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
