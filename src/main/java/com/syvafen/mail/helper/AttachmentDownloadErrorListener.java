/*
 * Turns an attachment-download auth failure raised on the main screen into handleAuthFailure on
 * the bound activity with the attachment auth-fail message; eventData[0] must be the account id as
 * a Long.
 */
package com.syvafen.mail.helper;

import android.app.Activity;

import com.syvafen.mail.R;

class AttachmentDownloadErrorListener implements ErrorListener {
    final AuthErrorManager manager;
    final Activity activity;

    AttachmentDownloadErrorListener(AuthErrorManager manager, Activity activity) {
        this.manager = manager;
        this.activity = activity;
    }

    @Override
    public void onEvent(Object[] eventData) {
        this.manager.handleAuthFailure(activity, R.string.attachment_download_error_auth_fail, (Long) eventData[0]);
    }
}
