/*
 * Delivers one queued error code to the cache's state listeners on the main thread.
 */
package account;

import java.util.ArrayList;
import java.util.Iterator;

class NotifyErrorTask implements Runnable {
    final FolderCache folderCache;
    final int errorCode;

    NotifyErrorTask(FolderCache folderCache, int n) {
        this.folderCache = folderCache;
        this.errorCode = n;
    }

    public void run() {
        // Reset first so a listener can queue a new error notice. The copied list lets listeners
        // add or remove themselves during the loop.
        this.folderCache.errorPosted = false;
        Iterator it = new ArrayList(this.folderCache.stateListeners).iterator();
        while (it.hasNext()) {
            ((FolderResultListener) it.next()).onChangedWithCode(this.folderCache.accountId, this.errorCode);
        }
    }
}
