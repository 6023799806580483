/*
 * Handles the cancel-send button. It asks the message's account cache to cancel sending that
 * message by id, then closes the dialog, which also clears the list view's dialog reference
 * through the dismiss listener.
 */
package com.syvafen.mail.fragmentview;

import android.view.View;

import account.AccountMailCache;

class CancelSendClickListener implements View.OnClickListener {

    private final CancelSendDialog dialog;
    final MessageListFragmentView fragmentView;

    CancelSendClickListener(CancelSendDialog dialog, MessageListFragmentView fragmentView) {
        this.dialog = dialog;
        this.fragmentView = fragmentView;
    }

    @Override
    public void onClick(View v) {
        AccountMailCache.forAccount(this.dialog.item.getAccountId()).cancelSend(this.dialog.item.getMsgId());
        this.dialog.dismiss();
    }
}
