/*
 * Turns a send-mail auth failure into handleAuthFailure on the bound activity with the send
 * auth-fail message; eventData[0] must be the account id as a Long.
 */
package com.syvafen.mail.helper;

import android.app.Activity;

import com.syvafen.mail.R;

class SendMailErrorListener implements ErrorListener {
    final AuthErrorManager manager;
    final Activity activity;

    SendMailErrorListener(AuthErrorManager manager, Activity activity) {
        this.manager = manager;
        this.activity = activity;
    }

    @Override
    public void onEvent(Object[] eventData) {
        this.manager.handleAuthFailure(activity, R.string.send_mail_failed_auth_fail, (Long) eventData[0]);
    }
}
