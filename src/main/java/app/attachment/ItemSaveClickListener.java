/*
 * Asks the owner's mail cache to download the attachment by folder, message id and id within the
 * mail. Unlike the open listeners, it does not check for a local file first.
 */
package app.attachment;

import android.view.View;

import app.mail.model.AbstractMessage;
import app.mail.model.MessageInfo;

class ItemSaveClickListener implements View.OnClickListener {
    final MailDetailAdapter owner;
    final AbstractMessage message;
    final MessageInfo info;

    ItemSaveClickListener(MailDetailAdapter owner, AbstractMessage message, MessageInfo info) {
        this.owner = owner;
        this.message = message;
        this.info = info;
    }

    @Override
    public void onClick(View view) {
        this.owner.mailCache.loadAttachment(this.message.getFolderId(), this.info.getMsgId(), this.info.getIdInMail());
    }
}
