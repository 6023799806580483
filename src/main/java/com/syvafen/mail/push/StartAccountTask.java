/*
 * One-shot sync listener. On its first change notification it unregisters itself, looks up the
 * account and calls PushManager.startPush for each non-null, sync-enabled cached folder. A missing
 * account ends the run with nothing started.
 */
package com.syvafen.mail.push;

import com.syvafen.mail.helper.SyncListener;
import com.syvafen.mail.helper.SyncTaskManager;

import account.AccountManager;
import account.FolderCache;
import app.mail.model.Account;
import app.mail.model.MailFolder;

class StartAccountTask implements SyncListener {

    final PushManager manager;
    final SyncTaskManager executor;

    final long accountId;

    StartAccountTask(PushManager manager, SyncTaskManager executor, long accountId) {
        this.manager = manager;
        this.executor = executor;
        this.accountId = accountId;

    }

    @Override
    public void onChanged() {

        // Removed first, so each startPushByAccount call leads to one run.
        executor.removeListener(this);

        // get account
        Account accountInfo = AccountManager.getInstance().getAccountById(accountId);
        if (accountInfo == null) {
            return;
        }
        
        for (MailFolder folder : FolderCache.getInstance(accountInfo.getAccountId()).getFolders()) {
            if (folder == null) {
                continue;
            }
            if (folder.isSyncEnabled()) {
                // startPush ignores folders that are already registered.
                this.manager.startPush(accountInfo, folder);
            }
        }
    }

}
