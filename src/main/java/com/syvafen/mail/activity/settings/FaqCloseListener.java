/*
 * Click handler that finishes the FAQ activity it was built with on any tap.
 */
package com.syvafen.mail.activity.settings;

import android.view.View;

class FaqCloseListener implements View.OnClickListener {

	final FAQActivity activity;

	FaqCloseListener(FAQActivity ac) {
		activity = ac;
	}

	@Override
	public void onClick(View v) {
		activity.finish();
	}
}
