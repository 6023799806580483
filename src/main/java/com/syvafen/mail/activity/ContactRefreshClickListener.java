package com.syvafen.mail.activity;

import android.view.View;

/**
 * Cancel click handler: closes the contact screen without returning the selection.
 */
class ContactRefreshClickListener implements View.OnClickListener {

	ContactRefreshClickListener(ContactActivity activity) {
		this.activity = activity;
	}

	@Override
    public void onClick(View v) {
		activity.finishWithoutResult();
    }
	
	final ContactActivity activity;
}
