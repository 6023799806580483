/*
 * Action callback that closes the password settings activity when the bound widget fires its
 * action.
 */
package com.syvafen.mail.activity.settings;

import com.syvafen.mail.widget.ActionCallback;

class SetPasswordFinishListener implements ActionCallback {
    final SetPasswordMainActivity activity;

    SetPasswordFinishListener(SetPasswordMainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAction() {
        activity.finish();
    }
}
