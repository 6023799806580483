/*
 * Handles the forward-with-attachment choice on the mail detail screen. It logs a statistics
 * event, opens the compose screen to forward the expanded message with the trimmed quick reply
 * text, clears the quick reply box, and closes the shared dialog.
 */
package com.syvafen.mail.activity;

import android.view.View;

import com.syvafen.mail.util.PushStatistics;

import java.util.HashMap;

class MailDetailForwardWithAttachmentClickListener
	implements View.OnClickListener
{
	final MailDetailActivity mailDetailActivity;
	
	MailDetailForwardWithAttachmentClickListener(MailDetailActivity mailDetailActivity)
	{
		this.mailDetailActivity = mailDetailActivity;
	}
	
	@Override
	public void onClick(View v)
	{
		// Any Throwable from logging is caught and ignored so it cannot stop the forward.
		try
		{
			HashMap<String, String> dict = new HashMap<String, String>();
			dict.put("forward_type", "with_attachment");
			PushStatistics.recordEventWithParams("mail_detail_forward_type", dict);
		}
		catch (Throwable t)
		{
			// ignore
		}
		
		// If the store no longer has the expanded message, nothing is composed and the typed text
		// is kept, but the dialog is still closed.
		if (mailDetailActivity.mailStore.getMail(mailDetailActivity.expandedFolderId, mailDetailActivity.expandedMsgId) != null)
		{
			MessageComposeActivity.startForward(mailDetailActivity, mailDetailActivity.accountId, mailDetailActivity.expandedFolderId, mailDetailActivity.expandedMsgId, mailDetailActivity.quickReplyInput.getText().toString().trim());

			mailDetailActivity.quickReplyInput.setText("");
		}

		if (mailDetailActivity.dialog != null)
		{
			mailDetailActivity.dialog.dismiss();
			mailDetailActivity.dialog = null;
		}
	}
}
