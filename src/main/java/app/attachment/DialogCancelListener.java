/*
 * When the dialog is cancelled, dismisses it and clears the owner's shared action dialog field, so
 * the next dialog sees null there.
 */
package app.attachment;

import android.content.DialogInterface;

class DialogCancelListener implements DialogInterface.OnCancelListener {
    final MailDetailAdapter owner;

    DialogCancelListener(MailDetailAdapter owner) {
        this.owner = owner;
    }

    @Override
    public void onCancel(DialogInterface dialogInterface) {
        if (this.owner.actionDialog != null) {
            this.owner.actionDialog.dismiss();
            this.owner.actionDialog = null;
        }
    }
}
