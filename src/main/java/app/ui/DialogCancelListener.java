/*
 * Finishes the attachment screen's activity when its waiting dialog is cancelled, so backing out
 * of a pending load leaves the screen.
 */
package app.ui;

import android.content.DialogInterface;

class DialogCancelListener implements DialogInterface.OnCancelListener {
    final AttachmentManagementFragment fragment;

    DialogCancelListener(AttachmentManagementFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        fragment.finishActivity();
    }
}
