/*
 * Waits for AccountManager to finish loading accounts, then starts the all-accounts load.
 */
package com.syvafen.mail.helper;

import account.AccountManager;
import account.SyncDoneListener;

class CacheLoadCallback implements SyncDoneListener {
    final AccountManager cache;
    final AttachmentLoader loader;
    final AttachmentLoadCallback callback;

    CacheLoadCallback(AttachmentLoader loader, AccountManager cache, AttachmentLoadCallback callback) {
        this.loader = loader;
        this.cache = cache;
        this.callback = callback;
    }

    @Override
    public void onDone() {
        // Removes itself first so that it does not run again on a later event.
        cache.removeAccountListener(this);

        // true means every store was already ready and no pending callback will fire, so onLoaded
        // is reported here.
        if (loader.loadAllAttachments(callback) && callback != null)
            callback.onLoaded();
    }
}
