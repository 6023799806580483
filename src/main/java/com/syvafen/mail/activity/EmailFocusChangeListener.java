/*
 * When the email field gains focus outside state restoration, checks the address typed so far: an
 * address already added as an account shows an error toast, and when MailConfig.isOverseas is set
 * a Gmail domain launches the Google OAuth2 screen for a result.
 */
package com.syvafen.mail.activity;

import android.text.TextUtils;
import android.view.View;

import com.syvafen.mail.R;
import com.syvafen.mail.util.ToastHelper;
import com.syvafen.mail.util.ValidatorUtils;

import app.config.MailConfig;

class EmailFocusChangeListener implements View.OnFocusChangeListener {
    final AutoAccountSetupActivity activity;
    EmailFocusChangeListener(AutoAccountSetupActivity value) {
        super();
        activity = value;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus && !activity.restoringState) {
            String emailText = activity.emailAddrInput.getText().toString().trim();

            if (!TextUtils.isEmpty(emailText) && ValidatorUtils.isEmailAddress(emailText)) {
                String[] emailSpliterArray = emailText.split("@", 2);
                String account = emailSpliterArray[0];
                String domain = emailSpliterArray[1];

                // The existing-account check comes first, so a known Gmail address shows the error
                // and never starts OAuth.
                if (activity.accountManager.hasEmail(account, domain)) {
                    ToastHelper.showMessage(activity.getString(R.string.account_setup_exist_account_error), true);
                } else if (MailConfig.isOverseas && activity.autoSetupHelper.isGmailDomain(domain)) {
                    GoogleOAuth2Activity.launch(activity, emailText, AutoAccountSetupActivity.REQUEST_OAUTH_DATA);
                }
            }
        }
    }
}
