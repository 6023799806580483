/*
 * Finishes the mail detail activity whenever a dialog carrying this listener is cancelled, so
 * cancelling that dialog leaves the screen.
 */
package com.syvafen.mail.activity;

import android.content.DialogInterface;

class MailDetailCancelFinishListener
	implements DialogInterface.OnCancelListener
{
	final MailDetailActivity mailDetailActivity;
	
	MailDetailCancelFinishListener(MailDetailActivity mailDetailActivity)
	{
		this.mailDetailActivity = mailDetailActivity;
	}
	
	@Override
	public void onCancel(DialogInterface dialog)
	{
		mailDetailActivity.finish();
	}
}
