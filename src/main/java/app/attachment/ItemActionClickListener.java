/*
 * Cancels the owner's mail cache download for this attachment, keyed by message id and the
 * attachment's id within the mail.
 */
package app.attachment;

import android.view.View;

import app.mail.model.MessageInfo;

class ItemActionClickListener implements View.OnClickListener {
    final MailDetailAdapter owner;
    final MessageInfo info;

    ItemActionClickListener(MailDetailAdapter owner, MessageInfo info) {
        this.owner = owner;
        this.info = info;
    }

    @Override
    public void onClick(View view) {
        this.owner.mailCache.cancelAttachmentLoad(info.getMsgId(), info.getIdInMail());
    }
}
