package com.syvafen.mail.helper;

import android.app.Activity;

/**
 * Answer of the PIN screen opened by PasswordPromptRunnable for a locked activity. On success the
 * activity shows again; when the user backs out, the locked activity is not shown: its task goes
 * to the back, or the activity finishes when that is not possible.
 */
class PromptResultCallback implements UnlockCallback {

	final PasswordPromptRunnable prompt;

	PromptResultCallback(PasswordPromptRunnable prompt) {
		this.prompt = prompt;
	}

	@Override
	public void onUnlocked(Activity activity) {
	}

	@Override
	public void onDenied(Activity activity) {
		if (!prompt.activity.moveTaskToBack(true)) {
			prompt.activity.finish();
		}
	}
}
