/*
 * Ties one ServerFolder to its account's mail cache: start registers a MessageListener and asks
 * the cache to load more of that folder.
 */
package app.folder;

import account.AccountMailCache;
import account.ProgressObserver;

class MessageWatcher {

    final FolderLoader loader;
    final ServerFolder item;
    final AccountMailCache api;
    final ProgressObserver listener;

    public MessageWatcher(FolderLoader loader, ServerFolder item) {
        this.loader = loader;
        this.item = item;
        // getAccountId() picks the account cache and getFolderId() the folder to load.
        this.api = AccountMailCache.forAccount(this.item.getAccountId());
        this.listener = new MessageListener(this,loader);
    }

    public void start() {
        // The listener is added before the load request so a progress event raised during
        // loadMoreFolder is not missed.
        this.api.addSyncListener(this.listener);
        this.api.loadMoreFolder(item.getFolderId());
    }
}
