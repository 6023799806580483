/*
 * Handles the reply-all choice on the mail detail screen. It logs a statistics event, opens
 * reply-all compose for the expanded message with the trimmed quick reply text, clears the quick
 * reply box, and closes the shared dialog.
 */
package com.syvafen.mail.activity;

import android.view.View;

import com.syvafen.mail.util.PushStatistics;

import java.util.HashMap;

class MailDetailReplyAllClickListener
	implements View.OnClickListener
{
	final MailDetailActivity mailDetailActivity;
	
	MailDetailReplyAllClickListener(MailDetailActivity mailDetailActivity)
	{
		this.mailDetailActivity = mailDetailActivity;
	}
	
	@Override
	public void onClick(View v)
	{
		// Any Throwable from logging is caught and ignored so it cannot block the reply.
		try
		{
			HashMap<String, String> dict = new HashMap<String, String>();
			dict.put("reply_type", "reply_all");
			PushStatistics.recordEventWithParams("mail_detail_reply_type", dict);
		}
		catch (Throwable t)
		{
			// ignore
		}
		
		// A message missing from the store skips composing and keeps the typed text; the dialog is
		// closed either way.
		if (mailDetailActivity.mailStore.getMail(mailDetailActivity.expandedFolderId, mailDetailActivity.expandedMsgId) != null)
		{
			MessageComposeActivity.startReplyAll(mailDetailActivity, mailDetailActivity.accountId, mailDetailActivity.expandedFolderId, mailDetailActivity.expandedMsgId, mailDetailActivity.quickReplyInput.getText().toString().trim());

			mailDetailActivity.quickReplyInput.setText("");
		}

		if (mailDetailActivity.dialog != null)
		{
			mailDetailActivity.dialog.dismiss();
			mailDetailActivity.dialog = null;
		}
	}
}
