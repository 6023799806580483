/*
 * Clears the message list view's dialog field when a cancel-send dialog closes. The identity check
 * matters because MessageItemClickListener dismisses the old dialog just before storing a new one,
 * and the dismiss callback may run after the replacement is stored.
 */
package com.syvafen.mail.fragmentview;

import android.content.DialogInterface;

class CancelSendDismissListener implements DialogInterface.OnDismissListener {

    private final CancelSendDialog dialog;
    final MessageListFragmentView fragmentView;

    CancelSendDismissListener(CancelSendDialog dialog, MessageListFragmentView fragmentView) {
        this.dialog = dialog;
        this.fragmentView = fragmentView;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Only clear the reference if it still points at this dialog
        if (this.dialog.fragmentView.dialog == this.dialog) {
            this.dialog.fragmentView.dialog = null;
        }
    }
}
