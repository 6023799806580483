/*
 * Keeps the email field's clear button in step with its content and converts any full-width '＠'
 * typed into the ASCII '@'.
 */
package com.syvafen.mail.activity;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;

class EmailTextWatcher implements TextWatcher {
    final AutoAccountSetupActivity activity;
    EmailTextWatcher(AutoAccountSetupActivity value) {
        super();
        activity = value;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // restoringState suppresses only the clear-button update. The full-width '@' replacement
        // below always runs.
        if (!activity.restoringState) {
            String emailText = activity.emailAddrInput.getText().toString();

            // Empty text hides the button with INVISIBLE rather than GONE, so it keeps its space
            // and the row does not shift.
            if (TextUtils.isEmpty(emailText)) {
                activity.clearEmailAddrButton.setVisibility(View.INVISIBLE);
            } else {
                activity.clearEmailAddrButton.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
        String text = s.toString();

        if (text.contains("＠")) {
            String replaceText = text.replace('＠', '@');
            s.replace(0, s.length(), replaceText);
        }
    }
}
