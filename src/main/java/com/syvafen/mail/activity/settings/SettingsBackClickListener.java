/*
 * Back button handler for the main settings screen that finishes the activity it was given.
 */
package com.syvafen.mail.activity.settings;

import android.view.View;

class SettingsBackClickListener implements View.OnClickListener {
    final SettingsMainActivity activity;

    SettingsBackClickListener(SettingsMainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.finish();
    }
}
