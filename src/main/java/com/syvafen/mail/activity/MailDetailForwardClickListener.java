/*
 * Forward button handler. After logging the click, it forwards the expanded mail as an attachment
 * when all recipients are checked; otherwise it opens the forward menu.
 */
package com.syvafen.mail.activity;

import android.view.View;

import com.syvafen.mail.util.PushStatistics;

import app.mail.model.AbstractMessage;

import java.util.HashMap;

/**
 * 所有收件人被选择之后的转发监听
 */
class MailDetailForwardClickListener implements View.OnClickListener {

	MailDetailForwardClickListener(MailDetailActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		try {
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("operation", "forward");
			PushStatistics.recordEventWithParams(
					"mail_detail_click_operation_area", params);
		} catch (Throwable ignore) {
		}

		if (activity.isAllRecipientsChecked()) {
			AbstractMessage msg = activity.mailStore.getMail(
					activity.expandedFolderId, activity.expandedMsgId);
			if (msg != null) {
				// The trimmed quick reply text goes to the new compose screen, and the input is
				// cleared. If the mail can no longer be found, nothing happens.
				MessageComposeActivity.startForwardAsAttachment(activity,
						activity.accountId, activity.expandedFolderId,
						activity.expandedMsgId,
						activity.quickReplyInput.getText().toString().trim());
				activity.quickReplyInput.setText("");
			}
		} else {
			activity.showForwardMenu();
		}
	}

	final MailDetailActivity activity;

}
