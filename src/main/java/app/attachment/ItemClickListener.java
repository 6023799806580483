/*
 * Click listener bound to one message that asks the detail adapter to show the cancel-send dialog
 * for that message's title.
 */
package app.attachment;

import android.view.View;

import app.mail.model.AbstractMessage;

class ItemClickListener implements View.OnClickListener {
  final  MailDetailAdapter owner;
 
    final AbstractMessage item;

    ItemClickListener( MailDetailAdapter owner ,  AbstractMessage message ){
        this.owner = owner;
        item = message;
    
}

    public void onClick(View v) {
        owner.showCancelSendDialog(item.getTitle());
    }
}
