/*
 * Click handler that finishes its sign-list activity whenever the view it is attached to is
 * tapped.
 */
package com.syvafen.mail.activity.settings;

import android.view.View;

class CancelClickListener implements View.OnClickListener {

	final AccountSignListActivity activity;

	CancelClickListener(AccountSignListActivity ac) {
		activity = ac;
	}

	@Override
	public void onClick(View v) {
		activity.finish();
	}
}
