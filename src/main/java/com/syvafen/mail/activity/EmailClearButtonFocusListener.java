/*
 * Shows the clear button of the email field only while the field has focus and holds text; losing
 * focus always hides it.
 */
package com.syvafen.mail.activity;

import android.text.TextUtils;
import android.view.View;

class EmailClearButtonFocusListener implements View.OnFocusChangeListener {

	EmailClearButtonFocusListener(AutoAccountSetupActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		if (hasFocus) {
			if (TextUtils.isEmpty(activity.emailAddrInput.getText()
					.toString())) {
				// INVISIBLE rather than GONE keeps the button's layout space, so the field doesn't
				// shift.
				activity.clearEmailAddrButton.setVisibility(View.INVISIBLE);
			} else {
				activity.clearEmailAddrButton.setVisibility(View.VISIBLE);
			}
		} else {
			activity.clearEmailAddrButton.setVisibility(View.INVISIBLE);
		}
    }
	
	final AutoAccountSetupActivity activity;

}
