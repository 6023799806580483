/*
 * Mark-unread handler for the mail detail screen. It records an 'unread' operation event,
 * discarding any error thrown while logging, then asks the activity to mark the mail unread.
 */
package com.syvafen.mail.activity;

import android.view.View;

import com.syvafen.mail.util.PushStatistics;

import java.util.HashMap;

class MailDetailMarkUnreadClickListener implements View.OnClickListener {

	MailDetailMarkUnreadClickListener(MailDetailActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		try {
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("operation", "unread");
			PushStatistics.recordEventWithParams(
					"mail_detail_click_operation_area", params);
		} catch (Throwable ignore) {}
		
		activity.markAsUnread();
	}

	final MailDetailActivity activity;

}
