/*
 * Runs when the activity's dialog is cancelled. It dismisses the dialog and clears the activity's
 * reference, so later checks find no dialog.
 */
package com.syvafen.mail.activity;

import android.content.DialogInterface;

class MailDetailDialogCancelListener implements DialogInterface.OnCancelListener {

	MailDetailDialogCancelListener(MailDetailActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		if (activity.dialog != null) {
			activity.dialog.dismiss();
			activity.dialog = null;
		}
	}

	final MailDetailActivity activity;

}
