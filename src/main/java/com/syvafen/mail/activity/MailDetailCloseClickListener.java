/*
 * Closes the mail detail screen when the view carrying this listener is clicked, by calling finish
 * on the activity passed in.
 */
package com.syvafen.mail.activity;

import android.view.View;

class MailDetailCloseClickListener
	implements View.OnClickListener
{
	final MailDetailActivity mailDetailActivity;
	
	MailDetailCloseClickListener(MailDetailActivity mailDetailActivity)
	{
		this.mailDetailActivity = mailDetailActivity;
	}
	
	@Override
	public void onClick(View v)
	{
		mailDetailActivity.finish();
	}
}
