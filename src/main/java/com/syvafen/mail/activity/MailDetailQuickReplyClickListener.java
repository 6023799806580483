/*
 * Sends the typed quick reply for the expanded mail. It logs the use and builds the reply through
 * the activity. Only when that returns a message id does it clear the input and hide the keyboard,
 * then post a scroll to the list's end on the main thread 300 ms later.
 */
package com.syvafen.mail.activity;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.syvafen.mail.util.MailUiHelper;
import com.syvafen.mail.util.PushStatistics;

import app.mail.model.AbstractMessage;

/**
 * 快速回复点击监听
 */
class MailDetailQuickReplyClickListener implements View.OnClickListener {

	MailDetailQuickReplyClickListener(MailDetailActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		PushStatistics.recordEvent("mail_detail_use_quick_reply");

		AbstractMessage msg = activity.mailStore.getMail(activity.expandedFolderId,
				activity.expandedMsgId);
		if (msg != null) {
			String quickReplyText = activity.quickReplyInput.getText()
					.toString();
			String sentMsgId = activity.buildQuickReply(msg, quickReplyText);
			if (sentMsgId != null) {
				activity.quickReplyInput.setText("");
				MailUiHelper.hideKeyboard(activity, activity.quickReplyInput);
				new Handler(Looper.getMainLooper()).postDelayed(
						new MailDetailScrollToEndRunnable(this), 300);
			}
		}
	}

	final MailDetailActivity activity;

}
