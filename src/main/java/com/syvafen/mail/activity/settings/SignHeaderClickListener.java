/*
 * Click handler for the sign header row that opens the signature editor for all accounts at once.
 */
package com.syvafen.mail.activity.settings;

import android.view.View;

class SignHeaderClickListener implements View.OnClickListener {

	final SignHeaderView owner;

	SignHeaderClickListener(SignHeaderView ov) {
		owner = ov;
	}

	@Override
	public void onClick(View v) {
		UpdateAccountSignActivity.startForAll(owner.activity);
	}
}
