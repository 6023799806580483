/*
 * Dialog cancel handler that finishes the given settings activity, so cancelling the dialog it is
 * set on also leaves that screen.
 */
package com.syvafen.mail.activity.settings;

import android.content.DialogInterface;

class SettingsCancelListener implements DialogInterface.OnCancelListener {
    final SettingsBaseAtLeastOneAccountLoadedActivity activity;

    SettingsCancelListener(SettingsBaseAtLeastOneAccountLoadedActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel(DialogInterface dialogInterface) {
        activity.finish();
    }
}
