/*
 * Completes a deferred ListLoader load. On success it hides the waiting dialog and fills the list;
 * on failure it hides the dialog and finishes the activity.
 */
package app.ui;

import com.syvafen.mail.helper.AttachmentLoadCallback;

class LoadCallback implements AttachmentLoadCallback {
    final ListLoader loader;

    LoadCallback(ListLoader loader) {
        this.loader = loader;
    }

    @Override
    public void onLoaded() {
        loader.fragment.hideLoading();
        loader.applyAttachments();
    }
    
    @Override
    public void onFailed() {
        loader.fragment.hideLoading();
        loader.fragment.finishActivity();
    }
}
