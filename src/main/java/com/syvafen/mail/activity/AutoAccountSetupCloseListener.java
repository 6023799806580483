/*
 * Action callback that closes the account setup activity by calling finish when the action fires.
 */
package com.syvafen.mail.activity;

import com.syvafen.mail.widget.ActionCallback;

class AutoAccountSetupCloseListener implements ActionCallback {
    final AutoAccountSetupActivity activity;
    AutoAccountSetupCloseListener(AutoAccountSetupActivity value) {
        super();
        activity = value;
    }

    @Override
    public void onAction() {
        activity.finish();
    }
}
