/*
 * Action callback that asks the push time picker to save its choice and then finish.
 */
package com.syvafen.mail.activity.settings;

import com.syvafen.mail.widget.ActionCallback;

class PushTimeCallback implements ActionCallback {

	final PushTimePickActivity activity;

	PushTimeCallback(PushTimePickActivity ac) {
		activity = ac;
	}

	@Override
	public void onAction() {
		activity.saveAndFinish();
	}
}
