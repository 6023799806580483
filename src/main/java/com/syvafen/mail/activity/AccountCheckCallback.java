/*
 * Receives the outcome of checking a manually entered account's server settings and drives the
 * setup activity's next step. Both callbacks first assert that they are the activity's current
 * setupTask, and they ignore any account other than the one captured at construction. Work happens
 * only while the progress dialog is still showing. Either way, a callback ends by removing the
 * activity's setupTask from the account helper and clearing it, so that a new check can start.
 */
package com.syvafen.mail.activity;

import android.os.Bundle;
import android.text.Html;

import com.syvafen.mail.R;
import com.syvafen.mail.guide.AuthFailOrImapNotOpenGuideActivity;
import com.syvafen.mail.helper.AccountSetupResultListener;
import com.syvafen.mail.util.PushStatistics;

import app.mail.model.MutableAccount;

import java.util.HashMap;
import java.util.Locale;

// 账户检查回调
class AccountCheckCallback implements AccountSetupResultListener
{
	/**
	 * This is true when assertions are disabled for the activity class, and then the setupTask
	 * checks below are skipped.
	 */
	private static final boolean assertionsOff = !ManualAccountSetupActivity.class.desiredAssertionStatus();

	final MutableAccount account;
	final long accountId;
	final ManualAccountSetupActivity activity;
	private final MutableAccount initialAccount;

	AccountCheckCallback(ManualAccountSetupActivity manualaccountsetupactivity, MutableAccount account1, long l)
	{
		activity = manualaccountsetupactivity;
		account = account1;
		accountId = l;
		initialAccount = account1;
	}

	// 成功回调
	@Override
	public void onSuccess(MutableAccount account1)
	{
		// With assertions on, a callback that is no longer the activity's registered setupTask
		// throws here.
		if (!assertionsOff && activity.setupTask != this)
		{
			throw new AssertionError();
		}
		if (initialAccount != account1)
		{
			return;
		}
		// If the progress dialog was already dismissed, the result is not acted on, but the
		// cleanup at the end still runs.
		if (activity.progressDialog.isShowing())
		{
			// The addAccount action logs the event and goes on to check the account settings;
			// every other action saves the updated account.
			if (activity.getIntent().getAction().equals("addAccount"))
			{
				try
				{
					// Failures from logging are swallowed so that they cannot block the setup
					// flow.
					activity.logAddAccountEvent(accountId, account1.emailAddrTail);
				}
				catch (Throwable throwable)
				{
					;
				}
				activity.checkAccountSettings(account1);
			}
			else
			{
				activity.saveUpdatedAccount(account1);
			}
			activity.accountHelper.startUpdateRemoteMailServersInfo(account1);
		}
		activity.accountHelper.removeMailCallback(activity.setupTask);
		activity.setupTask = null;
	}

	// 失败回调
	@Override
	public void onFailure(MutableAccount account1, int x)
	{
		if (!assertionsOff && activity.setupTask != this)
		{
			throw new AssertionError();
		}
		if (initialAccount != account1)
		{
			return;
		}
		if (activity.progressDialog.isShowing())
		{
			activity.dismissDialog(ManualAccountSetupActivity.DIALOG_WAITING);
			HashMap<String, String> hashmap = new HashMap<String, String>();
			hashmap.put("email_type", account1.emailAddrTail);
			PushStatistics.recordEventWithParams("add_account_complex_fail", hashmap);
			CharSequence s1 = "";
			// Maps the failure code to a prompt: 1002 gives the connection error, 2002 and 2007
			// give a login error, and any other code gives the generic add or update error,
			// depending on the action.
			switch (x)
			{
			case 1002:
				s1 = activity.getString(R.string.cannot_connect_to_server_error);
				break;
			case 2002:
			case 2007:
				// For domains the helper treats as China mail domains, the first failure shows the
				// help text and sets saveInProgress. A later failure under a Chinese locale opens
				// the guide page and leaves s1 empty.
				if (activity.accountHelper.isChinaMailDomain(account1.receiveServerAddr))
				{
					// 已提示过帮助时，中文环境下转到引导页
					if (activity.getResources().getConfiguration().locale.equals(Locale.CHINA) && activity.saveInProgress)
					{
						AuthFailOrImapNotOpenGuideActivity.start(activity, account1.receiveServerAddr);
						break;
					}
					s1 = Html.fromHtml(activity.getString(R.string.account_setup_login_name_password_mismatch_error_help, account1.emailAddrTail));
					activity.saveInProgress = true;
					break;
				}
				s1 = activity.getString(R.string.account_setup_login_name_password_mismatch_error);
				break;
			default:
				if (activity.getIntent().getAction().equals("addAccount"))
				{
					s1 = activity.getString(R.string.account_setup_add_account_error);
				}
				else
				{
					s1 = activity.getString(R.string.account_setup_update_account_error);
				}
				break;
			}
			// An empty prompt, as in the guide-page case, means no error dialog is shown.
			if (s1 != null && !s1.equals(""))
			{
				Bundle bundle = new Bundle();
				bundle.putCharSequence("prompt", s1);
				activity.showDialog(ManualAccountSetupActivity.DIALOG_ERROR, bundle);
			}
		}
		activity.accountHelper.removeMailCallback(activity.setupTask);
		activity.setupTask = null;
	}
}
