/*
 * Turns a refresh auth failure into handleAuthFailure on the bound activity with the refresh
 * auth-fail message; eventData[0] must be the account id as a Long.
 */
package com.syvafen.mail.helper;

import android.app.Activity;

import com.syvafen.mail.R;

class RefreshErrorListener implements ErrorListener {
    final AuthErrorManager manager;
    final Activity activity;

    RefreshErrorListener(AuthErrorManager manager, Activity activity) {
        this.manager = manager;
        this.activity = activity;
    }

    @Override
    public void onEvent(Object[] eventData) {
        this.manager.handleAuthFailure(activity, R.string.refresh_error_auth_fail, (Long) eventData[0]);
    }
}
