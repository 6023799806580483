/*
 * When the adapter's action dialog is cancelled, it is dismissed and the reference is cleared, so
 * a second cancel does nothing.
 */
package app.attachment;

import android.content.DialogInterface;

class CancelDialogListener implements DialogInterface.OnCancelListener {
    final  MailDetailAdapter owner;
    
    CancelDialogListener( MailDetailAdapter owner ){
        this.owner = owner;
    }

    public void onCancel(DialogInterface dialog) {
        if (owner.actionDialog != null) {
            owner.actionDialog.dismiss();
            owner.actionDialog = null;
        }
    }
}
