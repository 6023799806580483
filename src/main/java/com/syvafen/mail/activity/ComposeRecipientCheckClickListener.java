/*
 * Starts a save or send from a click. The action is guarded by unusedFlag, so repeated taps do
 * nothing until a cancel clears the flag.
 */
package com.syvafen.mail.activity;

import android.view.View;

import app.attachment.RecipientType;

// 写消息收件人检查点击监听器
class ComposeRecipientCheckClickListener implements View.OnClickListener
{
	final MessageComposeActivity activity;

	ComposeRecipientCheckClickListener(MessageComposeActivity ins)
	{
		activity = ins;
	}

	@Override
	public void onClick(View v)
	{
		// x ^ true equals !x; the flag is set at once, so a second tap is ignored.
		if((activity.unusedFlag ^ true))
		{
			activity.unusedFlag = true;
			activity.fromAccountId = activity.adapter.getFromAddress().getAccountId();
			boolean b;
			// b is true when any of To, Cc or Bcc has a recipient, and it is passed on as the
			// second argument.
			if(activity.adapter.getRecipients(RecipientType.TO).isEmpty() && activity.adapter.getRecipients(RecipientType.CC).isEmpty() && activity.adapter.getRecipients(RecipientType.BCC).isEmpty())
				b = false;
			else
				b = true;
			if(activity.hasLargeAttachment())
			{
				activity.showImageOptionMenu(b);
			}
			else
			{
				activity.loadMode = null;
				// 保存或发送消息
				activity.saveOrSend(true, b);
			}
		}
	}

}
