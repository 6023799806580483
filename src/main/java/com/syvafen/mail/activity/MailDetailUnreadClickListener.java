/*
 * Unread button handler. It records an 'unread' operation statistics event, ignoring any error
 * thrown while logging, then asks the activity to mark the mail as unread.
 */
package com.syvafen.mail.activity;

import android.view.View;

import com.syvafen.mail.util.PushStatistics;

import java.util.HashMap;

class MailDetailUnreadClickListener implements View.OnClickListener {

	MailDetailUnreadClickListener(MailDetailActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		try {
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("operation", "unread");
			PushStatistics.recordEventWithParams(
					"mail_detail_click_operation_area", params);
		} catch (Throwable ignore) {
		}

		activity.markAsUnread();
	}

	final MailDetailActivity activity;
}
