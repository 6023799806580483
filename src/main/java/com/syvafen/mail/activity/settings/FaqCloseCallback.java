/*
 * Action callback that finishes the FAQ activity it was built with when its action fires.
 */
package com.syvafen.mail.activity.settings;

import com.syvafen.mail.widget.ActionCallback;

class FaqCloseCallback implements ActionCallback {

	final FAQActivity activity;

	FaqCloseCallback(FAQActivity ac) {
		activity = ac;
	}

	@Override
	public void onAction() {
		activity.finish();
	}
}
