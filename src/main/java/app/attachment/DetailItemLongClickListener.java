/*
 * Passes the long-pressed message's title to the owner's cancel dialog and consumes the event.
 */
package app.attachment;

import android.view.View;

import app.mail.model.AbstractMessage;

//长按邮件弹出取消发送对话框
class DetailItemLongClickListener implements View.OnLongClickListener {

    final MailDetailAdapter owner;
    final AbstractMessage message;

    DetailItemLongClickListener(MailDetailAdapter owner, AbstractMessage message) {
        this.owner = owner;
        this.message = message;
    }

    @Override
    public boolean onLongClick(View view) {
        owner.showCancelSendDialog(this.message.getTitle());
        // Returning true stops a normal click from following the long press.
        return true;
    }
}
