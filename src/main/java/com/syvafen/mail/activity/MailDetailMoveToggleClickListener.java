/*
 * Second move click handler with the same steps. It records the 'move' operation event, swallowing
 * any statistics error so the action still runs, then calls the activity's moveMail.
 */
package com.syvafen.mail.activity;

import android.view.View;

import com.syvafen.mail.util.PushStatistics;

import java.util.HashMap;

class MailDetailMoveToggleClickListener implements View.OnClickListener {

	MailDetailMoveToggleClickListener(MailDetailActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		try {
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("operation", "move");
			PushStatistics.recordEventWithParams(
					"mail_detail_click_operation_area", params);
		} catch (Throwable ignore) {
		}

		activity.moveMail();
	}

	final MailDetailActivity activity;

}
