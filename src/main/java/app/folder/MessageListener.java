/*
 * Waits for sync progress on one watcher's server folder and reports the first match to its
 * FolderLoader; events for other account or folder ids are ignored.
 */
package app.folder;

import account.ProgressObserver;

class MessageListener implements ProgressObserver {

    final MessageWatcher watcher;
    final FolderLoader loader;

    MessageListener(MessageWatcher watcher, FolderLoader loader) {
        this.watcher = watcher;
        this.loader = loader;
    }

    @Override
    public void onProgressDetailed(long accountId, long folderId, int counter, boolean finished) {
        if (this.watcher.item.getAccountId() == accountId
                && this.watcher.item.getFolderId() == folderId) {
            // Unregistering first keeps later events for the same folder from reporting again and
            // posting duplicate notices; counter and finished are not read.
            this.watcher.api.removeSyncListener(this.watcher.listener);
            this.watcher.loader.onItemLoaded(this.watcher);
        }
    }

    @Override
    public void onProgress(long accountId, long folderId, int state) {
        if (this.watcher.item.getAccountId() == accountId
                && this.watcher.item.getFolderId() == folderId) {
            this.watcher.api.removeSyncListener(this.watcher.listener);
            this.watcher.loader.onItemLoadedWithResult(this.watcher,state);
        }
    }


}
