/*
 * Listens on one account's content cache during an all-accounts load. All instances from one load
 * share the same pending id set, and the instance that empties it reports onLoaded.
 */
package com.syvafen.mail.helper;

import app.attachment2.MailContentCache;
import app.attachment2.ResultListener;

import java.util.Set;

class PendingStoreCallback implements ResultListener {
    final MailContentCache store;
    final AttachmentLoader loader;
    final AttachmentLoadCallback callback;
    final Set pendingIds;

    PendingStoreCallback(AttachmentLoader loader, Set pendingIds, MailContentCache store, AttachmentLoadCallback callback) {
        this.loader = loader;
        this.pendingIds = pendingIds;
        this.store = store;
        this.callback = callback;
    }

    @Override
    public void onValue(long accountId) {
        // Events for ids that are not pending are ignored, so each instance removes itself only
        // after its own id arrives.
        if (pendingIds.contains(accountId)) {
            store.removeSenderListener(this);
            pendingIds.remove(accountId);

            // Only the callback that removes the last id sees an empty set, so onLoaded fires once
            // per load.
            if ((pendingIds.isEmpty()) && (callback != null))
                callback.onLoaded();
        }
    }
}
