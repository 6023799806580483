/*
 * Action callback that forwards the action to the detail screen's back-press handling, so the
 * triggering widget acts like the back key.
 */
package com.syvafen.mail.activity;

import com.syvafen.mail.widget.ActionCallback;

class BackPressHandler implements ActionCallback {

    final AttachmentManagementDetailActivity activity;

    BackPressHandler(AttachmentManagementDetailActivity a) {
        activity = a;
    }

    @Override
    public void onAction() {
        activity.onBackPressed();
    }
}
