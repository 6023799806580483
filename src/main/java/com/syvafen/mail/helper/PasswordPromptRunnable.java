/*
 * Deferred check, posted by AppLockManager when an activity starts while locked, that requests an
 * alarming unlock only if the activity says it needs the lock.
 */
package com.syvafen.mail.helper;

import com.syvafen.mail.activity.BaseActivity;

class PasswordPromptRunnable implements Runnable {

	final BaseActivity activity;

	final AppLockManager owner;

	PasswordPromptRunnable(AppLockManager owner, BaseActivity activity) {
		this.owner = owner;
		this.activity = activity;
	}

	@Override
	public void run() {
		if (activity.isAppLockRequired()) {
			owner.requireUnlock(activity, true,
					new PromptResultCallback(this));
		}
	}

}
