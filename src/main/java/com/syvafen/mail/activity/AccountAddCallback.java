/*
 * Listens for the result of adding an account on behalf of the manual setup activity, and reacts
 * only to events for the account object it was built with. On success it detaches itself, closes
 * the waiting dialog, returns the new account id to the caller and finishes the activity. On
 * failure it detaches and shows the add-account error dialog instead.
 */
package com.syvafen.mail.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import account.ContactCache;
import account.FlagsListener;
import app.mail.model.MutableAccount;

import com.syvafen.mail.R;

// 账户添加回调
class AccountAddCallback implements FlagsListener
{
	final MutableAccount account;
	final ManualAccountSetupActivity activity;
	private final MutableAccount initialAccount;

	AccountAddCallback(ManualAccountSetupActivity manualaccountsetupactivity, MutableAccount account1)
	{
		activity = manualaccountsetupactivity;
		account = account1;
		initialAccount = account1;
	}

	@Override
	public void onFlagsUpdateByUid(MutableAccount account1, long l)
	{
		// This is a reference comparison, so events for any other account object are ignored and
		// the listener stays registered.
		if (initialAccount != account1)
			return;
		Intent intent = new Intent();
		// The listener unregisters before touching the UI, so a later flag event cannot reach an
		// activity that is finishing.
		activity.accountManager.removeSyncListener(this);
		activity.dismissDialog(ManualAccountSetupActivity.DIALOG_WAITING);
		intent.putExtra("accountId", l);
		// The new account id goes back to the caller.
		activity.setResult(Activity.RESULT_OK, intent);
		activity.finish();
		// This runs after finish() and obtains the contact cache for the new account id.
		ContactCache.getInstance(l);
	}

	@Override
	public void onFlagsUpdate(MutableAccount account1, int i)
	{
		if (initialAccount != account1)
		{
			return;
		}
		else
		{
			activity.accountManager.removeSyncListener(this);
			activity.dismissDialog(ManualAccountSetupActivity.DIALOG_WAITING);
			Bundle bundle = new Bundle();
			bundle.putCharSequence("prompt", activity.getString(R.string.account_setup_add_account_error));
			activity.showDialog(ManualAccountSetupActivity.DIALOG_ERROR, bundle);
			return;
		}
	}
}
