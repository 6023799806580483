/*
 * Click listener bound to one message that opens the detail adapter's cancel-send dialog for that
 * message's title.
 */
package app.attachment;

import android.view.View;

import app.mail.model.AbstractMessage;

class SendingIconClickListener implements View.OnClickListener {
    final  MailDetailAdapter owner;
    final AbstractMessage item;

    SendingIconClickListener( MailDetailAdapter owner ,  AbstractMessage message ){
        this.owner = owner;
        item = message;
}

    public void onClick(View v) {
        owner.showCancelSendDialog(item.getTitle());
    }
}
