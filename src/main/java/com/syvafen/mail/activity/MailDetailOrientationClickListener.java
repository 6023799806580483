/*
 * Logs a 'change_orientation' operation event, ignoring any error from the statistics call, then
 * has the activity toggle the screen orientation. The logging runs first, so the event is recorded
 * before any toggle.
 */
package com.syvafen.mail.activity;

import android.view.View;

import com.syvafen.mail.util.PushStatistics;

import java.util.HashMap;

/**
 * 邮件详情切换横竖屏点击监听
 */
class MailDetailOrientationClickListener implements View.OnClickListener {

	MailDetailOrientationClickListener(MailDetailActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		try {
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("operation", "change_orientation");
			PushStatistics.recordEventWithParams(
					"mail_detail_click_operation_area", params);
		} catch (Throwable ignore) {
		}

		activity.toggleOrientation();
	}

	final MailDetailActivity activity;

}
