/*
 * Reports the outcome of a resend load. Success is silent, while failure shows a resend-failed
 * toast, reaching resources through the click listener, its dialog and the list view.
 */
package com.syvafen.mail.fragmentview;

import com.syvafen.mail.R;
import com.syvafen.mail.helper.LoadCallback;
import com.syvafen.mail.util.ToastHelper;

class ResendResultCallback implements LoadCallback {

    final ResendClickListener parent;

    ResendResultCallback(ResendClickListener parent) {
        this.parent = parent;
    }

    @Override
    public void onSucceeded(long accountId, long folderId, String msgId) {
    }

    @Override
    public void onFailed() {
        ToastHelper.showMessage(this.parent.dialog.fragmentView.getResources().getString(R.string.resend_failed), true);
    }
}
