/*
 * Handles the resend choice. It starts loading the failed message through the mail detail loader,
 * with a callback that reports failure, then closes the dialog at once without waiting for the
 * load.
 */
package com.syvafen.mail.fragmentview;

import android.view.View;

import com.syvafen.mail.helper.MailDetailLoader;

class ResendClickListener implements View.OnClickListener {

    final ResendDialog dialog;
    final MessageListFragmentView fragmentView;

    ResendClickListener(ResendDialog dialog, MessageListFragmentView fragmentView) {
        this.dialog = dialog;
        this.fragmentView = fragmentView;
    }

    @Override
    public void onClick(View v) {
        MailDetailLoader.loadMail(this.dialog.item.getAccountId(), this.dialog.item.getFolderId(), this.dialog.item.getMsgId(), new ResendResultCallback(this));
        this.dialog.dismiss();
    }
}
