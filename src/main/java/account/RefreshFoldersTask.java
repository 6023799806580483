/*
 * Runs on the cache's main-thread handler and starts the folder-list sync for the scheduling
 * task's cache.
 */
package account;

class RefreshFoldersTask implements Runnable {
    final RefreshScheduleTask scheduleTask;

    RefreshFoldersTask(RefreshScheduleTask refreshScheduleTask) {
        this.scheduleTask = refreshScheduleTask;
    }

    public void run() {
        this.scheduleTask.folderCache.syncFolderList();
    }
}
