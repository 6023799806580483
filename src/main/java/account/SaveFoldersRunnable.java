/*
 * Deletes, on the default pool, the folders whose row ids handleResult collected from the merge's
 * removed list.
 */
package account;

import java.util.List;

class SaveFoldersRunnable implements Runnable {
    final List removedIds;
    final SyncFolderListTask task;

    SaveFoldersRunnable(SyncFolderListTask task ,List removedIds ){

        this.task = task;
        this.removedIds = removedIds;

    }

    @Override
    public void run() {
        FolderCache.deleteFoldersByIds(task.manager.accountId, removedIds);
    }
}
