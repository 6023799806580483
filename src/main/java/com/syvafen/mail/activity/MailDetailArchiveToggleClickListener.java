/*
 * Second archive click handler with the same behaviour. It logs the archive operation event and
 * swallows any failure, so logging cannot stop the action, then archives the mail.
 */
package com.syvafen.mail.activity;

import android.view.View;

import com.syvafen.mail.util.PushStatistics;

import java.util.HashMap;

class MailDetailArchiveToggleClickListener implements View.OnClickListener {

	MailDetailArchiveToggleClickListener(MailDetailActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		try {
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("operation", "archive");
			PushStatistics.recordEventWithParams(
					"mail_detail_click_operation_area", params);
		} catch (Throwable ignore) {
		}

		activity.archiveMail();
	}

	final MailDetailActivity activity;

}
