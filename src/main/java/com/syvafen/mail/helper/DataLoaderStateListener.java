/*
 * Receives the loader's progress. onLoadStarted comes first, then the account and folder-cache
 * steps, and for a message load the message, its detail and its full content, ending in
 * onLoadComplete. onLoadError takes the place of completion and carries the failed step's code.
 */
package com.syvafen.mail.helper;

import account.AccountManager;
import account.AccountMailCache;
import account.FolderCache;
import app.mail.model.Account;
import app.mail.model.AbstractMessage;
import app.mail.model.MailMessage;
import app.mail.model.MessageDetail;

public interface DataLoaderStateListener {
    void onAccountLoaded(AccountManager accountManager, Account account);
    void onConversationsLoaded(FolderCache folderCache);
    void onMessageLoaded(AccountMailCache mailCache, AbstractMessage message);
    void onDetailLoaded(MailMessage mailMessage);
    void onFolderLoaded(MessageDetail detail);
    void onConversationsUpdated(FolderCache conversations);
    void onLoadError(int errorCode);
    void onLoadStarted();
    void onLoadComplete();
}
