package com.syvafen.mail.push;

import com.syvafen.mail.helper.SyncListener;
import com.syvafen.mail.helper.SyncTaskManager;

import account.AccountManager;
import account.FolderCache;
import app.mail.model.Account;
import app.mail.model.MailFolder;

class StartAllFoldersTask implements SyncListener {

    final PushManager manager;
    final SyncTaskManager executor;

    StartAllFoldersTask(PushManager manager, SyncTaskManager executor) {
        this.manager = manager;
        this.executor = executor;

    }

    @Override
    public void onChanged() {

        // Removed first, so the task runs only on the first notification after it is registered.
        executor.removeListener(this);

        // start push for all enabled folders.
        for (Account account : AccountManager.getInstance().getAccounts()) {
            if (account == null) {
                continue;
            }
            for (MailFolder folder : FolderCache.getInstance(account.getAccountId()).getFolders()) {
                if (folder == null) {
                    continue;
                }
                if (folder.isSyncEnabled()) {
                    // Calling this for already registered folders is harmless because startPush
                    // ignores them, so repeated runs create no duplicate triggers.
                    this.manager.startPush(account, folder);
                }
            }
        }
    }

}
