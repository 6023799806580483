/*
 * Submitted to the thread pool by requestRefresh. It only hops back to the main handler with
 * RefreshFoldersTask.
 */
package account;

class RefreshScheduleTask implements Runnable {
    final FolderCache folderCache;

    RefreshScheduleTask(FolderCache folderCache) {
        this.folderCache = folderCache;
    }

    public void run() {
        this.folderCache.handler.post(new RefreshFoldersTask(this));
    }
}
