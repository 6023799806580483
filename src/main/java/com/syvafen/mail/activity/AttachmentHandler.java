/*
 * Handles messages for the attachment detail screen. A message with what 1 marks a finished save:
 * the handler hides the progress dialog, refreshes the selector and hands message.obj to the menu
 * helper.
 */
package com.syvafen.mail.activity;

import android.os.Handler;
import android.os.Message;

// 附件管理消息处理器
class AttachmentHandler extends Handler
{
	final AttachmentManagementDetailActivity activity;

	// initialize
	AttachmentHandler(AttachmentManagementDetailActivity ins)
	{
		activity = ins;
	}

	// 处理消息
	@Override
	public void handleMessage(Message message)
	{
		switch (message.what)
		{
		case 1:
			activity.dismissProgressDialog();
			activity.attachmentSelector.refresh();
			activity.menuHelper.onSaveResult(message.obj);
			break;

		// All other codes fall through to the default Handler behaviour.
		default:
			super.handleMessage(message);
			break;
		}
	}

}
