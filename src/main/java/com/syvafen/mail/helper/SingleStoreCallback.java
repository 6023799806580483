/*
 * Listens on a single account's content cache for AttachmentLoader. It reports onLoaded once the
 * loader's account id arrives.
 */
package com.syvafen.mail.helper;

import app.attachment2.MailContentCache;
import app.attachment2.ResultListener;

class SingleStoreCallback implements ResultListener {
    final MailContentCache store;
    final AttachmentLoader loader;
    final AttachmentLoadCallback callback;

    SingleStoreCallback(AttachmentLoader loader, MailContentCache store, AttachmentLoadCallback callback) {
        this.loader = loader;
        this.store = store;
        this.callback = callback;
    }

    @Override
    public void onValue(long accountId) {
        // Events for other accounts are ignored. The listener removes itself on a match, so
        // onLoaded fires at most once.
        if (loader.accountId == accountId) {
            store.removeSenderListener(this);

            if (callback != null)
                callback.onLoaded();
        }
    }
}
