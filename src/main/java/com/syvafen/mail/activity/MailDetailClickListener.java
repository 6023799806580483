/*
 * Mail-detail button handler. It logs the action, opens the detail of the selected mail, then
 * refreshes the attachment selector.
 */
package com.syvafen.mail.activity;

import android.view.View;

class MailDetailClickListener implements View.OnClickListener {

    final AttachmentManagementDetailActivity activity;

    MailDetailClickListener(AttachmentManagementDetailActivity a) {
        activity = a;
    }

    @Override
    public void onClick(View v) {
        activity.logEditAction("mail_detail");
        activity.openMailDetail();
        activity.attachmentSelector.refresh();
    }
}
