/*
 * Listens to a folder cache's state after the loader asked for a refresh because the folder list
 * was empty. A change for the loader's account sends the updated cache to the listener, then loads
 * messages when the folder id is above 0 or finishes the load. An error for that account reports
 * code 2, whatever code the cache passes, and cancels the loader.
 */
package com.syvafen.mail.helper;

import account.FolderCache;
import account.FolderResultListener;

class ConversationUpdateCallback implements FolderResultListener {
    final MailDataLoader loader;
    final FolderCache conversations;

    ConversationUpdateCallback(MailDataLoader loader, FolderCache conversations) {
        this.loader = loader;
        this.conversations = conversations;
    }

    @Override
    public void onChanged(long accountId) {
        if (accountId == this.loader.accountId) {
            this.loader.onConversationsUpdated(this.conversations);
            if (this.loader.folderId > 0L) {
                this.loader.loadMessages();
            } else {
                this.loader.notifyLoadComplete();
            }
        }

    }

    @Override
    public void onChangedWithCode(long accountId, int code) {
        if (accountId == this.loader.accountId) {
            DataLoaderStateListener listener = this.loader.getListener();
            if (listener != null && !this.loader.cancelled) {
                this.loader.reportError(listener, 2);
            }
        }

    }
}
