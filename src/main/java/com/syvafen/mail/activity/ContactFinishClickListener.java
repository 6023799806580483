/*
 * Click handler that closes the contact screen by finishing its activity.
 */
package com.syvafen.mail.activity;

import android.view.View;

class ContactFinishClickListener implements View.OnClickListener {

	ContactFinishClickListener(ContactActivity activity) {
		this.activity = activity;
	}

	@Override
    public void onClick(View v) {
		activity.finish();
    }
	
	final ContactActivity activity;
}
