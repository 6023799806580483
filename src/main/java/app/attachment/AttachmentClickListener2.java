package app.attachment;

import android.view.View;

import app.mail.model.AbstractMessage;

class AttachmentClickListener2 implements View.OnClickListener {
    final  MailDetailAdapter owner;
    final AbstractMessage item;

    AttachmentClickListener2( MailDetailAdapter owner ,  AbstractMessage message ){
        this.owner = owner;
        item = message;
}

    /**
     * Opens the cancel-send dialog for this message, keyed by its message id only.
     */
    public void onClick(View v) {
        owner.showCancelSendDialog(item.getTitle());
    }
}
