/*
 * Share button handler. It logs the action and passes the currently selected attachments to the
 * menu helper for sharing.
 */
package com.syvafen.mail.activity;

import android.view.View;

class ShareClickListener implements View.OnClickListener {

    final AttachmentManagementDetailActivity activity;

    ShareClickListener(AttachmentManagementDetailActivity a) {
        activity = a;
    }

    @Override
    public void onClick(View v) {
        activity.logEditAction("share");
        activity.menuHelper.shareAttachments(activity.attachmentSelector.getSelectedItems());
    }
}
