/*
 * Logs a 'more' operation click, ignoring statistics errors. It then opens the activity's more
 * menu and passes the activity's guideCallback to the guide dialog manager's showProvider.
 */
package com.syvafen.mail.activity;

import android.view.View;

import com.syvafen.mail.guide.GuideDialogManager;
import com.syvafen.mail.util.PushStatistics;

import java.util.HashMap;

class MailDetailMoreClickListener implements View.OnClickListener {

	MailDetailMoreClickListener(MailDetailActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		try {
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("operation", "more");
			PushStatistics.recordEventWithParams(
					"mail_detail_click_operation_area", params);
		} catch (Throwable ignore) {
		}

		activity.showMoreMenu();
		GuideDialogManager.getInstance().showProvider(activity,
				activity.guideCallback);
	}

	final MailDetailActivity activity;

}
