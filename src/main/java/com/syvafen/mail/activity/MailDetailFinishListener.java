/*
 * Finishes the mail detail activity when the ActionCallback it is passed to fires onAction.
 */
package com.syvafen.mail.activity;

import com.syvafen.mail.widget.ActionCallback;

class MailDetailFinishListener
	implements ActionCallback
{
	final MailDetailActivity mailDetailActivity;
	
	MailDetailFinishListener(MailDetailActivity mailDetailActivity)
	{
		this.mailDetailActivity = mailDetailActivity;
	}
	
	@Override
	public void onAction()
	{
		mailDetailActivity.finish();
	}
}
