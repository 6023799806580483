/*
 * Starts reloading the mail by account, mail id and id within the mail, with a resend callback
 * bound to this listener, then closes the owner's action dialog.
 */
package app.attachment;

import android.view.View;

import com.syvafen.mail.helper.MailDetailLoader;

//点击确定
class ConfirmSendClickListener implements View.OnClickListener {
    final MailDetailAdapter owner;
    final long mailId;
    final String idInMail;

    ConfirmSendClickListener(MailDetailAdapter owner, long mailId, String idInMail) {
        this.owner = owner;
        this.mailId = mailId;
        this.idInMail = idInMail;
    }

    @Override
    public void onClick(View view) {
        MailDetailLoader.loadMail(this.owner.accountId, this.mailId, idInMail, new ResendCallback(this));
        // The dialog closes right away and does not wait for the load to finish.
        if (this.owner.actionDialog != null) {
            this.owner.actionDialog.dismiss();
            this.owner.actionDialog = null;
        }
    }
}
