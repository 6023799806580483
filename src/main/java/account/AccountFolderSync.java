package account;

import android.os.Handler;
import android.os.Looper;

import app.mail.model.Account;
import app.mail.model.MailFolder;

/**
 * Syncs one account: its folder list, then the mail list of every folder that has sync on. The
 * work is handed to the main looper, where FolderCache and AccountMailCache live.
 */
final class AccountFolderSync {

    static void syncAccount(final Account account) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                FolderCache folders = FolderCache.getInstance(account.getAccountId());
                folders.requestRefresh();
                AccountMailCache cache = AccountMailCache.forAccount(account.getAccountId());
                for (MailFolder folder : folders.getFolders()) {
                    if (folder.isSyncEnabled()) {
                        cache.loadMoreFolder(folder.getRowId());
                    }
                }
            }
        });
    }
}
