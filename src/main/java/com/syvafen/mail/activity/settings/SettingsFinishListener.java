/*
 * Action callback that finishes the main settings activity when the bound widget fires its action.
 */
package com.syvafen.mail.activity.settings;

import com.syvafen.mail.widget.ActionCallback;

class SettingsFinishListener implements ActionCallback {
    final SettingsMainActivity activity;

    SettingsFinishListener(SettingsMainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAction() {
        activity.finish();
    }
}
