/*
 * Click listener bound to one message that opens the detail adapter's resend dialog with the
 * message's folder id and title.
 */
package app.attachment;

import android.view.View;

import app.mail.model.AbstractMessage;

class MessageMoveClickListener implements View.OnClickListener {
   final MailDetailAdapter owner;
    final AbstractMessage item;

    MessageMoveClickListener( MailDetailAdapter owner ,  AbstractMessage message ){
        this.owner = owner;
        item = message;
    }

    public void onClick(View v) {
        owner.showResendDialog(item.getFolderId(), item.getTitle());
    }
}
