/*
 * Clears the list view's dialog field when a resend dialog closes, unless a newer dialog is
 * already stored there. That can happen because the click listener dismisses the old dialog just
 * before storing its replacement.
 */
package com.syvafen.mail.fragmentview;

import android.content.DialogInterface;

class ResendDismissListener implements DialogInterface.OnDismissListener {

    private final ResendDialog dialog;
    final MessageListFragmentView fragmentView;

    ResendDismissListener(ResendDialog dialog, MessageListFragmentView fragmentView) {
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
