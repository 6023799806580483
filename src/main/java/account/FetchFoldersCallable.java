/*
 * Merges an account's cached folders with the folder locators fetched from the server by calling
 * FolderCache.mergeFolders with the account id and the address built as header + "@" + tail.
 * SyncFolderListTask submits it to ThreadPools and blocks on its Future. The merge's first list is
 * re-keyed by row id into a LongSparseArray. The second list is returned unchanged, and the task
 * treats it as the removed folders.
 */
package account;

import android.util.LongSparseArray;
import android.util.Pair;

import app.mail.model.Account;
import app.mail.model.MailFolder;

import java.util.List;
import java.util.concurrent.Callable;

class FetchFoldersCallable implements Callable<Pair<LongSparseArray<MailFolder>,
            List<MailFolder>>> {

    final Account account;
    final List localFolders;
    final List folderLocators;
    final SyncFolderListTask task;

    FetchFoldersCallable(SyncFolderListTask task, Account account, List localFolders,
            List folderLocators) {
        this.task = task;
        this.account = account;
        this.localFolders = localFolders;
        this.folderLocators = folderLocators;
    }

    @Override
    public Pair<LongSparseArray<MailFolder>, List<MailFolder>> call() {
        Pair<List<MailFolder>, List<MailFolder>> result =
                FolderCache.mergeFolders(account.getAccountId(),
                    account.getEmailAddrHeader()+ "@" + account.getEmailAddrTail(), localFolders, folderLocators);
        LongSparseArray<MailFolder> temp = new LongSparseArray<MailFolder>();
        for (MailFolder folder : result.first) {
            temp.put(folder.getRowId(), folder);
        }
        return new Pair<LongSparseArray<MailFolder>, List<MailFolder>>(
                temp, result.second);
    }
}
