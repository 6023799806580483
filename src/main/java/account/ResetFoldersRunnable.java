/*
 * Deletes all stored folders of the FolderCache's account; handleResult submits it to the default
 * pool when the account is not ready.
 */
package account;

class ResetFoldersRunnable implements  Runnable {
    final SyncFolderListTask task;
    ResetFoldersRunnable(SyncFolderListTask task ){

        this.task = task;

    }

    @Override
    public void run() {
        FolderCache.deleteAccountFolders(task.manager.accountId);
    }
}
