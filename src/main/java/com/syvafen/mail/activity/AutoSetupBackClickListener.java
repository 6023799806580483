/*
 * Back button handler for the auto setup screen; a click runs the activity's normal back-press
 * handling.
 */
package com.syvafen.mail.activity;

import android.view.View;

class AutoSetupBackClickListener implements View.OnClickListener {

	AutoSetupBackClickListener(AutoAccountSetupActivity activity) {
		this.activity = activity;
	}

	@Override
    public void onClick(View v) {
		activity.onBackPressed();
    }
	
	final AutoAccountSetupActivity activity;

}
