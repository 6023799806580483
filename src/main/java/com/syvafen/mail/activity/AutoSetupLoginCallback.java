/*
 * Receives the auto-detected login outcome for one email and password pair. Each callback drops
 * events whose email or password is not the same String object it was built with. It acts only
 * while the waiting dialog shows: success saves the account, start hands over to Google OAuth, and
 * failure shows an error or opens manual setup. Every matching call then unregisters itself and
 * clears loginTask.
 */
package com.syvafen.mail.activity;

import android.os.Bundle;
import android.text.Html;

import com.syvafen.mail.R;
import com.syvafen.mail.guide.AuthFailOrImapNotOpenGuideActivity;
import com.syvafen.mail.helper.SetupCallback;

import app.mail.model.MutableAccount;

import java.util.Locale;

/**
 * 登录情况下的回调接口
 */
class AutoSetupLoginCallback implements SetupCallback {

	AutoSetupLoginCallback(AutoAccountSetupActivity activity, String email,
			String password, long accountId) {
		this.activity = activity;
		this.email = email;
		this.password = password;
		this.accountId = accountId;
		initialEmail = this.email;
		initialPassword = this.password;
    }

	@Override
	public void onSetupSuccess(String email, String password,
			MutableAccount result) {
		assert (activity.loginTask == this);
		
		// This matches only when the helper passes back the very same String instances, not merely
		// equal text.
		if ((initialEmail != email) || (initialPassword != password)) {
			return;
		}
		
		if (activity.waitingDialog.isShowing()) {
			try {
				activity.trackLoginSuccess(accountId, email);
			} catch (Throwable ignore) {
			}
			
			activity.saveAccount(result);
		}
		
		activity.autoSetupHelper.removeSetupCallback(activity.loginTask);
		activity.loginTask = null;
    }

	@Override
	public void onSetupStart(String email, String password) {
		assert (activity.loginTask == this);
		
		if ((initialEmail != email) || (initialPassword != password)) {
			return;
		}
		
		if (activity.waitingDialog.isShowing()) {
			activity.dismissDialog(AutoAccountSetupActivity.DIALOG_WAITING);
			// The OAuth screen reports back to the activity under REQUEST_OAUTH_DATA.
			GoogleOAuth2Activity.launch(activity, email, AutoAccountSetupActivity.REQUEST_OAUTH_DATA);
		}
		
		activity.autoSetupHelper.removeSetupCallback(activity.loginTask);
		activity.loginTask = null;
    }

	@Override
	public void onSetupFailed(String email, String password, int errorCode,
			MutableAccount result) {
		assert (activity.loginTask == this);
		
		if ((initialEmail != email) || (initialPassword != password)) {
			return;
		}
		
		if (activity.waitingDialog.isShowing()) {
			activity.dismissDialog(AutoAccountSetupActivity.DIALOG_WAITING);
			// Codes 2002 and 2007 mark authentication as failed. Any other code opens manual
			// setup, prefilled with the entered values and the detected settings.
			switch (errorCode) {
			case 2002:
			case 2007: {
				activity.authenticationFailed = true;
				// The limit of 2 splits at the first '@' only, so tokens[1] is everything after
				// it; that text goes into the help message as the domain.
				String[] tokens = email.split("@", 2);
				CharSequence message = null;
				if (activity.autoSetupHelper.isChinaMailDomain(result.receiveServerAddr)) {
					// For a Chinese mail domain, the guide screen opens only in a China locale
					// once the help text has already been shown. Otherwise the help text is shown
					// and remembered, so a repeat failure in that locale goes to the guide.
					if (activity.getResources().getConfiguration().locale.equals(
							Locale.CHINA)
							&& activity.loginHelpShown) {
						AuthFailOrImapNotOpenGuideActivity.start(activity,
								result.receiveServerAddr);
						// This leaves the switch without showing the error dialog.
						break;
					} else {
						message = Html.fromHtml(activity.getString(
								R.string.account_setup_login_name_password_mismatch_error_help,
								tokens[1]));
						activity.loginHelpShown = true;
					}
				} else {
					message = activity.getString(R.string.account_setup_login_name_password_mismatch_error);
				}

				Bundle dialogArgs = new Bundle();
				dialogArgs.putCharSequence("prompt", message);
				activity.showDialog(AutoAccountSetupActivity.DIALOG_ERROR, dialogArgs);
				break;
			}

			default: {
				ManualAccountSetupActivity.launchAddAccount(activity,
						initialEmail, initialPassword, result, AutoAccountSetupActivity.REQUEST_MANUAL_SETUP);
				break;
			}
			}
		}
		
		activity.autoSetupHelper.removeSetupCallback(activity.loginTask);
		activity.loginTask = null;
    }
	
	final AutoAccountSetupActivity activity;
	final String email;
	final String password;
	final long accountId;
	
	private final String initialEmail;
	private final String initialPassword;
}
