/*
 * Completion callback for a load started by AttachmentLoader: both outcomes dismiss the progress
 * dialog, then success refreshes the list with the stored flag and failure closes the activity.
 */
package com.syvafen.mail.activity;

import com.syvafen.mail.helper.AttachmentLoadCallback;

class LoadCallback implements AttachmentLoadCallback {
    final AttachmentLoader loader;
    final boolean reloadOnSuccess;
    LoadCallback(AttachmentLoader value, boolean value1) {
        super();
        loader = value;
        reloadOnSuccess = value1;
    }

    @Override
    public void onLoaded() {
        loader.activity.dismissProgressDialog();
        loader.refreshList(reloadOnSuccess);
    }

    @Override
    public void onFailed() {
        loader.activity.dismissProgressDialog();
        loader.activity.finish();
    }
}
