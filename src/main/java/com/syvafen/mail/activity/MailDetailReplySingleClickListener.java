/*
 * Reply-to-sender handler. It logs the reply type, then opens the compose screen with the trimmed
 * quick reply text and clears the input, if the expanded mail still exists.
 */
package com.syvafen.mail.activity;

import android.view.View;

import com.syvafen.mail.util.PushStatistics;

import java.util.HashMap;

/**
 * 单独回复点击监听
 */
class MailDetailReplySingleClickListener implements View.OnClickListener {

	MailDetailReplySingleClickListener(MailDetailActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		try {
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("reply_type", "reply_single");
			PushStatistics.recordEventWithParams("mail_detail_reply_type",
					params);
		} catch (Throwable ignore) {
		}

		if (activity.mailStore.getMail(activity.expandedFolderId,
				activity.expandedMsgId) != null) {
			MessageComposeActivity.startReply(activity, activity.accountId,
					activity.expandedFolderId, activity.expandedMsgId,
					activity.quickReplyInput.getText().toString().trim());
			activity.quickReplyInput.setText("");
		}
		// This runs whether or not the reply screen opened, closing any open dialog and clearing
		// the reference.
		if (activity.dialog != null) {
			activity.dialog.dismiss();
			activity.dialog = null;
		}
	}

	final MailDetailActivity activity;

}
