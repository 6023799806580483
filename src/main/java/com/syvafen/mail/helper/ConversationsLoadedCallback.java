/*
 * One-shot folder listener used when the folder cache isn't loaded yet. On a change for the
 * loader's account it unregisters itself, hands the cache to the listener, then runs the loader's
 * empty-list check and continues.
 */
package com.syvafen.mail.helper;

import account.FolderCache;
import account.FolderChangeCallback;

class ConversationsLoadedCallback implements FolderChangeCallback {
    final MailDataLoader loader;
    final FolderCache conversations;

    ConversationsLoadedCallback(MailDataLoader loader, FolderCache conversations) {
        this.loader = loader;
        this.conversations = conversations;
    }

    @Override
    public void onChanged(long accountID) {
        if (accountID == this.loader.accountId) {
            this.conversations.removeFolderListener(this);
            this.loader.onConversationsReady(this.conversations);
            this.loader.onConversationsLoaded(this.conversations);
        }
    }
}
