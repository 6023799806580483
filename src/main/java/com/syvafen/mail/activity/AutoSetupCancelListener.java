/*
 * Runs when the auto setup waiting dialog is cancelled. It removes both the login and the OAuth
 * callbacks from the setup helper and nulls them on the activity. It then logs the abandonment
 * with the account status parameters, swallowing any error thrown by the statistics call.
 */
package com.syvafen.mail.activity;

import android.content.DialogInterface;

import com.syvafen.mail.util.PushStatistics;

/**
 * 自动自动配置时放弃监听
 */
class AutoSetupCancelListener implements DialogInterface.OnCancelListener {

	AutoSetupCancelListener(AutoAccountSetupActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		activity.autoSetupHelper.removeSetupCallback(activity.loginTask);
		activity.loginTask = null;
		
		activity.autoSetupHelper.removeMailCallback(activity.oauthTask);
		activity.oauthTask = null;
		
		// 在配置过程中放弃操作
		try {
			PushStatistics.recordEventWithParams("add_account_impatient_leave",
					activity.getAccountStatusParams());
		} catch (Throwable ignore) {
		}
	}

	final AutoAccountSetupActivity activity;

}
