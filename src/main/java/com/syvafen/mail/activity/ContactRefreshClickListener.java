package com.syvafen.mail.activity;

import android.view.View;

/**
 * Click handler that asks the contact screen to reload its contacts.
 */
class ContactRefreshClickListener implements View.OnClickListener {

	ContactRefreshClickListener(ContactActivity activity) {
		this.activity = activity;
	}

	@Override
    public void onClick(View v) {
		activity.refreshContacts();
    }
	
	final ContactActivity activity;
}
