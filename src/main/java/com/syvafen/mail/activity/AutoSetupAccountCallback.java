/*
 * Waits for account flag updates during auto setup and reacts only to the account object it was
 * built with. Both callbacks first unregister this listener and close the waiting dialog. A per-id
 * update then finishes setup with that id and loads the contact cache for it. A status update
 * instead shows the add-account error dialog.
 */
package com.syvafen.mail.activity;

import android.os.Bundle;

import com.syvafen.mail.R;
import account.FlagsListener;
import account.ContactCache;

import app.mail.model.MutableAccount;

/**
 *	账号设置刷新回调接口
 */
class AutoSetupAccountCallback implements FlagsListener {

	AutoSetupAccountCallback(AutoAccountSetupActivity activity,
			MutableAccount result) {
		this.activity = activity;
		this.result = result;
		initialResult = this.result;
    }

	@Override
	public void onFlagsUpdateByUid(MutableAccount account, long accountId) {
		// This is a reference comparison, so an equal but distinct account object does not match.
		if (initialResult == account) {
			activity.accountManager.removeSyncListener(this);
			activity.dismissDialog(AutoAccountSetupActivity.DIALOG_WAITING);
			activity.finishWithAccount(accountId);
			ContactCache.getInstance(accountId);
		}
	}

	@Override
	public void onFlagsUpdate(MutableAccount account, int status) {
		if (initialResult == account) {
			activity.accountManager.removeSyncListener(this);
			activity.dismissDialog(AutoAccountSetupActivity.DIALOG_WAITING);
			Bundle dialogArgs = new Bundle();
			dialogArgs.putCharSequence(
					"prompt",
					activity.getString(R.string.account_setup_add_account_error));
			activity.showDialog(AutoAccountSetupActivity.DIALOG_ERROR, dialogArgs);
		}
	}

	final AutoAccountSetupActivity activity;
	final MutableAccount result;
	
	private final MutableAccount initialResult;
}
