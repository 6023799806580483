/*
 * Runs a chain of loading steps for one account and, when a message is named, for that message,
 * reporting each result to a listener. Each step either continues at once because its cache is
 * already loaded, or registers one of the callback classes, which later call back into the same
 * package-private methods. Control passes from the account to the folders, the mail cache, the
 * message content and finally the full message. The cancelled flag is checked at every step and
 * set by cancel() or by any reported error. The listener is held weakly: if it is collected,
 * notifications are skipped while loading goes on.
 */
package com.syvafen.mail.helper;

import android.text.TextUtils;

import account.AccountManager;
import account.AccountMailCache;
import account.FolderCache;
import app.attachment2.MailContentCache;
import app.attachment2.UserContentCache;
import app.mail.model.AbstractMessage;
import app.mail.model.Account;
import app.mail.model.MailAddress;
import app.mail.model.MailMessage;
import app.mail.model.MessageDetail;

import java.lang.ref.WeakReference;
import java.util.List;

public class MailDataLoader {
    long accountId;
    /**
     * Set to -1 by create(), which ends the chain after the folders; messages load only when this
     * is above 0.
     */
    long folderId;
    /**
     * Null for create(), where no message step runs.
     */
    String originMsgId;
    /**
     * Also read by the callback classes; it is only ever set to true, so a cancelled loader can't
     * resume.
     */
    boolean cancelled;
    /**
     * Held weakly so the loader and its registered callbacks don't keep the listener alive;
     * getListener() may return null at any step.
     */
    private WeakReference<DataLoaderStateListener> listenerRef;

    public static MailDataLoader create(long accountId, DataLoaderStateListener listener) {
        return createLoader(accountId, (long) -1, (String) null, listener);
    }

    public static MailDataLoader createForMessage(long accountId, long folderId, String originMsgId, DataLoaderStateListener listener) {
        // A folder id of 0 passes this check, but onConversationsLoaded continues to messages only
        // for ids above 0, so such a loader finishes after the folders.
        if (folderId < 0 || TextUtils.isEmpty(originMsgId)) {
            throw new IllegalArgumentException("Parameter error, (folderId < 0)  or (TextUtils.isEmpty(originMsgId)).");
        } else {
            return createLoader(accountId, folderId, originMsgId, listener);
        }
    }

    private static MailDataLoader createLoader(long accountId, long selectedFolderId, String msgId, DataLoaderStateListener dataLoaderStateListener) {
        // Both factories share these checks, and the exception is thrown before any loading
        // starts.
        if (accountId < 0 || dataLoaderStateListener == null) {
            throw new IllegalArgumentException("Parameter error, (accountId < 0)  or (dataLoaderStateListener == null).");
        } else {
            MailDataLoader loader = new MailDataLoader(accountId, selectedFolderId, msgId, dataLoaderStateListener);
            // Loading starts before the loader is returned. When the caches are already loaded,
            // the listener may get every callback, even onLoadComplete, before the caller holds a
            // reference it could cancel.
            loader.startLoading();
            return loader;
        }
    }

    private MailDataLoader(long accountId, long folderId, String originMsgId, DataLoaderStateListener listener) {
        this.accountId = accountId;
        this.folderId = folderId;
        this.originMsgId = originMsgId;
        this.listenerRef = new WeakReference<>(listener);
    }

    /**
     * Only sets the flag: registered callbacks still fire, but each loader step and notification
     * checks it and does nothing.
     */
    public void cancel() {
        this.cancelled = true;
    }

    private void startLoading() {
        this.notifyLoadStarted();
        this.loadAccount();
    }

    private void loadAccount() {
        if (!this.cancelled) {
            AccountManager accountManager = AccountManager.getInstance();
            if (accountManager.isLoaded()) {
                this.onAccountLoaded(accountManager);
                // Runs even when onAccountLoaded reported an error; the cancelled check at the top
                // of loadConversations then stops it.
                this.loadConversations();
            } else {
                accountManager.addAccountListener(new AccountReadyCallback(this, accountManager));
            }

        }
    }

    final void loadConversations() {
        if (!this.cancelled) {
            FolderCache folderCache = FolderCache.getInstance(this.accountId);
            if (folderCache.isLoaded()) {
                // onConversationsReady sends listener.onConversationsLoaded, while this class's
                // onConversationsLoaded decides whether to refresh, continue or finish.
                this.onConversationsReady(folderCache);
                this.onConversationsLoaded(folderCache);
            } else {
                folderCache.addFolderListener(new ConversationsLoadedCallback(this, folderCache));
            }

        }
    }

    final void loadMessages() {
        if (!this.cancelled) {
            AccountMailCache mailCache = AccountMailCache.forAccount(this.accountId);
            if (mailCache.isReady()) {
                this.onMessageLoaded(mailCache);
                // onMessageLoaded may report code 3 and cancel, in which case loadFolderInfo
                // returns at its cancelled check.
                this.loadFolderInfo(mailCache);
            } else {
                mailCache.addMailChangeListener(new MessagesLoadedCallback(this, mailCache));
            }

        }
    }

    final void loadMessageDetail() {
        if (!this.cancelled) {
            // The result arrives through DetailLoadedCallback, which delivers it and then ends the
            // load with notifyLoadComplete.
            UserContentCache.getInstance(this.accountId).getContentAsync(this.originMsgId, new DetailLoadedCallback(this));
        }
    }

    void loadFolderInfo(AccountMailCache mailCache) {
        if (!this.cancelled) {
            MailContentCache contentCache = MailContentCache.getInstance(this.accountId);
            MessageDetail detail = contentCache.getContent(this.originMsgId);
            // A detail already held in the content cache skips the asynchronous load.
            if (detail != null) {
                this.onFolderLoaded(detail);
                this.loadMessageDetail();
            } else {
                AbstractMessage message = mailCache.getMail(this.folderId, this.originMsgId);
                // The message's from-list is passed to the content load, or null when the message
                // isn't in the mail cache.
                List<MailAddress> recipients = message == null ? null : message.getFrom();
                contentCache.loadContent(this.originMsgId, true, this.folderId, recipients);
                contentCache.addContentListener(new FolderLoadedCallback(this, contentCache));
                contentCache.loadContent(this.originMsgId, true, this.folderId, recipients);
            }

        }
    }

    /**
     * A null detail becomes error code 4, which also cancels the loader. The callers, not this
     * method, continue to loadMessageDetail.
     */
    void onFolderLoaded(MessageDetail detail) {
        DataLoaderStateListener listener = this.getListener();
        if (!this.cancelled) {
            if (listener != null) {
                if (detail == null) {
                    this.reportError(listener, 4);
                } else {
                    listener.onFolderLoaded(detail);
                }

            }
        }
    }

    void onDetailLoaded(MailMessage message) {
        DataLoaderStateListener listener = this.getListener();
        if (!this.cancelled && listener != null) {
            listener.onDetailLoaded(message);
        }

    }

    /**
     * An empty folder list produces no completion here. The method requests a refresh unless one
     * is already pending and registers ConversationUpdateCallback, which makes the
     * continue-or-finish choice once the cache changes.
     */
    void onConversationsLoaded(FolderCache folderCache) {
        if (!this.cancelled) {
            if (!folderCache.getFolders().isEmpty()) {
                this.onConversationsUpdated(folderCache);
                if (this.folderId > 0) {
                    this.loadMessages();
                } else {
                    this.notifyLoadComplete();
                }
            }
            else {
                if (!folderCache.isRefreshRequested()) {
                    folderCache.requestRefresh();
                }
                folderCache.addStateListener(new ConversationUpdateCallback(this, folderCache));
            }
        }

    }

    void onConversationsUpdated(FolderCache folderCache) {
        DataLoaderStateListener listener = this.getListener();
        if (!this.cancelled && listener != null) {
            listener.onConversationsUpdated(folderCache);
        }

    }

    final void onConversationsReady(FolderCache folderCache) {
        DataLoaderStateListener listener = this.getListener();
        if (!this.cancelled && listener != null) {
            listener.onConversationsLoaded(folderCache);
        }

    }

    /**
     * An account id the manager doesn't know reports code 1 and cancels.
     */
    void onAccountLoaded(AccountManager accountManager) {
        DataLoaderStateListener listener = this.getListener();
        if (!this.cancelled && listener != null) {
            Account account = accountManager.getAccountById(this.accountId);
            if (account == null) {
                this.reportError(listener, 1);
            } else {
                listener.onAccountLoaded(accountManager, account);
            }

        }
    }

    void onMessageLoaded(AccountMailCache mailCache) {
        DataLoaderStateListener listener = this.getListener();
        if (!this.cancelled && listener != null) {
            // The message is looked up in the selected folder; a miss reports code 3 and cancels.
            AbstractMessage message = mailCache.getMail(this.folderId, this.originMsgId);
            if (message == null) {
                this.reportError(listener, 3);
            } else {
                listener.onMessageLoaded(mailCache, message);
            }

        }
    }

    private void notifyLoadStarted() {
        DataLoaderStateListener listener = this.getListener();
        if (!this.cancelled && listener != null) {
            listener.onLoadStarted();
        }
    }

    /**
     * Skipped once cancelled, so a load that reported an error never also reports completion.
     */
    final void notifyLoadComplete() {
        DataLoaderStateListener listener = this.getListener();
        if (!this.cancelled && listener != null) {
            listener.onLoadComplete();
        }
    }

    final DataLoaderStateListener getListener() {
        return this.listenerRef.get();
    }

    // Reports the error and stops any further loading.
    void reportError(DataLoaderStateListener listener, int errCode) {
        listener.onLoadError(errCode);
        this.cancel();
    }
}
