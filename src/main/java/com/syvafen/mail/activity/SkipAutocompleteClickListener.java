/*
 * Starts login from the auto setup screen. If autocomplete was not used, it first logs an event
 * with the email type parameters, ignoring errors. It then sets leftDirectly and calls
 * attemptLogin.
 */
package com.syvafen.mail.activity;

import android.view.View;

import com.syvafen.mail.util.PushStatistics;

class SkipAutocompleteClickListener implements View.OnClickListener {

	SkipAutocompleteClickListener(AutoAccountSetupActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		if (!activity.usedAutocomplete) {
			try {
				PushStatistics.recordEventWithParams(
						"add_account_no_autocomplete",
						activity.getEmailTypeParams());
			} catch (Throwable ignore) {
			}
		}

		// Set before attemptLogin so the flag is in place when it runs.
		activity.leftDirectly = true;
		activity.attemptLogin();
	}

	final AutoAccountSetupActivity activity;

}
