/*
 * Handles the re-edit choice of the resend dialog. It opens the composer on the failed message by
 * account, folder and message id, using the dialog's context, then closes the dialog.
 */
package com.syvafen.mail.fragmentview;

import android.view.View;

import com.syvafen.mail.activity.MessageComposeActivity;

class ReeditClickListener implements View.OnClickListener {

    private final ResendDialog dialog;
    final MessageListFragmentView fragmentView;

    ReeditClickListener(ResendDialog dialog, MessageListFragmentView fragmentView) {
        this.dialog = dialog;
        this.fragmentView = fragmentView;
    }

    @Override
    public void onClick(View v) {
        MessageComposeActivity.startNewMail(this.dialog.getContext(), this.dialog.item.getAccountId(), this.dialog.item.getFolderId(), this.dialog.item.getMsgId());
        this.dialog.dismiss();
    }
}
