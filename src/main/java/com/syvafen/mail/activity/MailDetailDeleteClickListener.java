/*
 * Delete button handler that deletes nothing itself. It returns the selected mail's account,
 * folder and message id to the calling screen with action code 2, then finishes. If the send
 * progress for that mail is zero or more, the mail is treated as still sending and only a toast is
 * shown.
 */
package com.syvafen.mail.activity;

import android.app.Activity;
import android.content.Intent;
import android.util.Pair;
import android.view.View;

import com.syvafen.mail.R;
import com.syvafen.mail.util.PushStatistics;
import com.syvafen.mail.util.ToastHelper;

import app.mail.model.AbstractMessage;

import java.util.HashMap;

/**
 * 删除按钮点击监听
 */
class MailDetailDeleteClickListener implements View.OnClickListener {

	MailDetailDeleteClickListener(MailDetailActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		try {
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("operation", "delete");
			PushStatistics.recordEventWithParams(
					"mail_detail_click_operation_area", params);
		} catch (Throwable ignore) {
		}

		// The adapter gives a raw Pair of folder id (Long) and message id (String). Null means
		// nothing is selected, and the click then does nothing.
		Pair id = activity.mailAdapter.getSelectedPair();
		if (id != null) {
			long folderId = (Long) id.first;
			String msgId = (String) id.second;

			int msgState = activity.mailStore.getSendProgress(msgId);
			if (msgState >= 0) {
				ToastHelper
						.showMessage(
								activity.getString(R.string.cannot_delete_sending_mail_error),
								true);
			} else {
				AbstractMessage msg = activity.mailStore.getMail(folderId,
						msgId);
				if (msg != null) {
					Intent data = new Intent();
					data.putExtra("extra_key_result_action", 2);
					data.putExtra("extra_key_result_account_id",
							activity.accountId);
					data.putExtra("extra_key_result_folder_id",
							folderId);
					data.putExtra("extra_key_result_msg_id", msgId);
					activity.setResult(Activity.RESULT_OK, data);
					activity.finish();
				}
			}
		}
	}

	final MailDetailActivity activity;

}
