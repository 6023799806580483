/*
 * Waits until MailContentCache stores are ready, either for one account or for all accounts. If
 * everything is ready at the time of the call, loadAttachment returns true and no callback fires.
 * Otherwise it returns false and registers listeners that later call onLoaded on the callback. The
 * account manager itself may need to finish loading first, which CacheLoadCallback handles.
 */
package com.syvafen.mail.helper;

import account.AccountManager;
import app.attachment2.MailContentCache;
import app.mail.model.Account;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class AttachmentLoader {
    final long accountId;

    public AttachmentLoader(long accountId) {
        this.accountId = accountId;
    }

    /**
     * A non-negative accountId means one account; a negative id means all accounts known to
     * AccountManager.
     */
    public boolean loadAttachment(AttachmentLoadCallback listener) {
        boolean success = false;

        if (accountId >= 0L) {
            MailContentCache contentCache = MailContentCache.getInstance(accountId);

            if (contentCache.isReady()) {
                success = true;
            } else {
                // SingleStoreCallback calls onLoaded when this account's store reports ready.
                contentCache.addSenderListener(new SingleStoreCallback(this, contentCache, listener));
            }
        } else {
            AccountManager accountManager = AccountManager.getInstance();

            if (accountManager.isLoaded())
                success = loadAllAttachments(listener);
            else
                accountManager.addAccountListener(new CacheLoadCallback(this, accountManager, listener));
        }

        return success;
    }

    /**
     * Every store that is not ready adds its id to one shared set and gets its own
     * PendingStoreCallback holding that set. onLoaded fires when the last pending id is removed
     * from it.
     */
    final boolean loadAllAttachments(AttachmentLoadCallback listener) {
        boolean result = false;
        List<Account> accounts = AccountManager.getInstance().getAccounts();

        // An empty account list reports failure only when a listener exists. Either way it returns
        // false.
        if (accounts.isEmpty() && listener != null)
            listener.onFailed();
        else {
            Set<Long> pendingAccounts = new HashSet<>();

            for (Account account : accounts) {
                MailContentCache contentCache = MailContentCache.getInstance(account.getAccountId());

                if (!contentCache.isReady()) {
                    pendingAccounts.add(account.getAccountId());
                    contentCache.addSenderListener(new PendingStoreCallback(this, pendingAccounts, contentCache, listener));
                }
            }

            // true only when no store had to be waited for, meaning all were ready right away.
            result = pendingAccounts.isEmpty();
        }

        return result;
    }
}
