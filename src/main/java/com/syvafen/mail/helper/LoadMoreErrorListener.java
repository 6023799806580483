/*
 * Turns a load-more auth failure into handleAuthFailure on the bound activity with the load-more
 * auth-fail message; eventData[0] must be the account id as a Long.
 */
package com.syvafen.mail.helper;

import android.app.Activity;

import com.syvafen.mail.R;

class LoadMoreErrorListener implements ErrorListener {
    final AuthErrorManager manager;
    final Activity activity;

    LoadMoreErrorListener(AuthErrorManager manager, Activity activity) {
        this.manager = manager;
        this.activity = activity;
    }

    @Override
    public void onEvent(Object[] eventData) {
        this.manager.handleAuthFailure(activity, R.string.load_more_error_auth_fail, (Long) eventData[0]);
    }
}
