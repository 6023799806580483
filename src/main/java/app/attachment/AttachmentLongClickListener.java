/*
 * On a long press, opens the owner's resend dialog for the message's folder id and title.
 */
package app.attachment;

import android.view.View;

import app.mail.model.AbstractMessage;

class AttachmentLongClickListener implements View.OnLongClickListener {
    final MailDetailAdapter owner;
    final AbstractMessage message;

    AttachmentLongClickListener(MailDetailAdapter owner, AbstractMessage message) {
        this.owner = owner;
        this.message = message;
    }

    @Override
    public boolean onLongClick(View view) {
        owner.showResendDialog(this.message.getFolderId(), this.message.getTitle());
        // Returning true marks the long press as handled, so no ordinary click fires after it.
        return true;
    }
}
