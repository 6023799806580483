/*
 * Shows the password as plain text while the toggle is checked and masks it otherwise, keeping the
 * cursor or selection where it was.
 */
package com.syvafen.mail.activity;

import android.text.method.PasswordTransformationMethod;
import android.widget.CompoundButton;

class PasswordVisibilityListener implements CompoundButton.OnCheckedChangeListener {
    final AutoAccountSetupActivity activity;
    PasswordVisibilityListener(AutoAccountSetupActivity value) {
        super();
        activity = value;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The selection is read before the change because swapping the transformation method can
        // move the cursor; it is restored below.
        int begin = activity.passwordInput.getSelectionStart();
        int end = activity.passwordInput.getSelectionEnd();

        if (!isChecked) {
            activity.passwordInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
        } else {
            // A null method removes masking, so the raw characters are displayed.
            activity.passwordInput.setTransformationMethod(null);
        }

        activity.passwordInput.setSelection(begin, end);
    }
}
