/*
 * Action callback that closes the given about activity when the bound widget fires its action.
 */
package com.syvafen.mail.activity.settings;

import com.syvafen.mail.widget.ActionCallback;

class AboutFinishListener implements ActionCallback {
    final AboutActivity activity;

    AboutFinishListener(AboutActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAction() {
        activity.finish();
    }
}
