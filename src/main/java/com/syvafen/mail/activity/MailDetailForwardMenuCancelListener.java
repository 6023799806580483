/*
 * On cancel, dismisses the dialog held in the mail detail activity's shared dialog field and sets
 * the field to null, so other handlers that test it see no open dialog; a field already null makes
 * this do nothing.
 */
package com.syvafen.mail.activity;

import android.content.DialogInterface;

class MailDetailForwardMenuCancelListener
	implements DialogInterface.OnCancelListener
{
	final MailDetailActivity mailDetailActivity;
	
	MailDetailForwardMenuCancelListener(MailDetailActivity mailDetailActivity)
	{
		this.mailDetailActivity = mailDetailActivity;
	}
	
	@Override
	public void onCancel(DialogInterface dialog)
	{
		if (mailDetailActivity.dialog != null)
		{
			mailDetailActivity.dialog.dismiss();
			mailDetailActivity.dialog = null;
		}
	}
}
