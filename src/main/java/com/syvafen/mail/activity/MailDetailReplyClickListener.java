/*
 * Chooses how the reply button answers the expanded message. It first logs a click statistic, then
 * checks whether any sender address belongs to the account. The order of the checks decides the
 * result: recipients that are only the user's own addresses give a plain reply, a message sent by
 * the user gives reply-all, and anything else shows the reply menu.
 */
package com.syvafen.mail.activity;

import android.view.View;

import app.mail.model.AbstractMessage;
import app.mail.model.MailAddress;

import com.syvafen.mail.util.PushStatistics;

import java.util.HashMap;

class MailDetailReplyClickListener
	implements View.OnClickListener
{
	final MailDetailActivity mailDetailActivity;
	
	MailDetailReplyClickListener(MailDetailActivity mailDetailActivity)
	{
		this.mailDetailActivity = mailDetailActivity;
	}
	
	@Override
	public void onClick(View v)
	{
		try
		{
			HashMap<String, String> dict = new HashMap<String, String>();
			dict.put("operation", "reply");
			PushStatistics.recordEventWithParams("mail_detail_click_operation_area", dict);
		}
		catch (Throwable t)
		{
			// ignore
		}
		
		AbstractMessage message = mailDetailActivity.mailStore.getMail(mailDetailActivity.expandedFolderId, mailDetailActivity.expandedMsgId);
		// Becomes true at the first sender address that isAccountAddress accepts; the loop stops
		// there, and a missing message leaves it false.
		boolean isSelf = false;
		if( message != null)
		{
			for(MailAddress address : message.getFrom())
			{
				if(mailDetailActivity.isAccountAddress(address))
				{
					isSelf = true;
					break;
				}
			}

		}

		// Checked before isSelf, so a message the user sent only to their own addresses still gets
		// a plain reply and not reply-all.
		if (mailDetailActivity.isOnlySelfRecipients())
		{
			if (message != null)
			{
				MessageComposeActivity.startReply(mailDetailActivity, mailDetailActivity.accountId, mailDetailActivity.expandedFolderId, mailDetailActivity.expandedMsgId, mailDetailActivity.quickReplyInput.getText().toString().trim());
				mailDetailActivity.quickReplyInput.setText("");
			}
		}
		else if( isSelf )
		{
			// Reply-all is started directly and the quick reply text moves into the compose
			// screen, as in the branch above.
			if (message != null) {

				MessageComposeActivity.startReplyAll(mailDetailActivity, mailDetailActivity.accountId, mailDetailActivity.expandedFolderId, mailDetailActivity.expandedMsgId, mailDetailActivity.quickReplyInput.getText().toString().trim());
				mailDetailActivity.quickReplyInput.setText("");
			}
		}
		else
		{
			// This branch also runs when the message is missing, whereas the two branches above
			// then do nothing.
			mailDetailActivity.showReplyMenu();
		}
	}
}
