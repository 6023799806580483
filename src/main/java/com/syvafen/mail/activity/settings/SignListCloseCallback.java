/*
 * Action callback that finishes the sign-list activity it was built with when the action fires.
 */
package com.syvafen.mail.activity.settings;

import com.syvafen.mail.widget.ActionCallback;

class SignListCloseCallback implements ActionCallback {

	final AccountSignListActivity activity;

	SignListCloseCallback(AccountSignListActivity ac) {
		activity = ac;
	}

	@Override
	public void onAction() {
		activity.finish();
	}
}
