/*
 * Receives the outcome of adding an account after OAuth sign-in. Results for any account object
 * other than the one given at construction are ignored. While the waiting dialog still shows,
 * success logs the login and saves the account, and failure shows an error dialog. Every matching
 * call then unregisters the callback and clears the activity's oauthTask.
 */
package com.syvafen.mail.activity;

import android.os.Bundle;

import com.syvafen.mail.R;
import com.syvafen.mail.helper.AccountSetupResultListener;

import app.mail.model.MutableAccount;

/**
 * 创建账号回调
 */
class AutoSetupAddAccountCallback implements AccountSetupResultListener {

	AutoSetupAddAccountCallback(AutoAccountSetupActivity activity,
			MutableAccount result, long accountId, String email) {
		this.activity = activity;
		this.result = result;
		this.accountId = accountId;
		this.email = email;
		initialResult = this.result;
    }

	@Override
	public void onSuccess(MutableAccount result) {
		// This only checks when Java assertions are enabled; the activity should hold this
		// callback as its current OAuth task.
		assert (activity.oauthTask == this);
		
		if (initialResult != result) {
			return;
		}
		
		// If the waiting dialog is gone, the result is dropped, but the cleanup below still runs.
		if (activity.waitingDialog.isShowing()) {
			try {
				activity.trackLoginSuccess(accountId, email);
			} catch (Throwable ignore) {
			}
			
			activity.saveAccount(result);
		}
		
		activity.autoSetupHelper.removeMailCallback(activity.oauthTask);
		activity.oauthTask = null;
    }

	@Override
	public void onFailure(MutableAccount result, int errorCode) {
		assert (activity.oauthTask == this);
		
		if (initialResult != result) {
			return;
		}

		if (activity.waitingDialog.isShowing()) {
			activity.dismissDialog(AutoAccountSetupActivity.DIALOG_WAITING);
			String message = null;
			// Code 1002 picks the server connection message; any other code gets the generic
			// add-account error.
			switch (errorCode) {
			case 1002:
				message = activity
						.getString(R.string.cannot_connect_to_server_error);
				break;

			default:
				message = activity
						.getString(R.string.account_setup_add_account_error);
				break;
			}

			Bundle dialogArgs = new Bundle();
			dialogArgs.putCharSequence("prompt", message);
			activity.showDialog(AutoAccountSetupActivity.DIALOG_ERROR, dialogArgs);
		}
		
		activity.autoSetupHelper.removeMailCallback(activity.oauthTask);
		activity.oauthTask = null;
    }
	
	final AutoAccountSetupActivity activity;
	final MutableAccount result;
	final long accountId;
	final String email;
	
	private final MutableAccount initialResult;
}
