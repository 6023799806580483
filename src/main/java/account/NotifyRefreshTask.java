/*
 * Notifies refresh listeners with the account id. removeAccount posts it through
 * scheduleRefreshNotify.
 */
package account;

import java.util.ArrayList;
import java.util.Iterator;

class NotifyRefreshTask implements Runnable {
    final FolderCache folderCache;

    NotifyRefreshTask(FolderCache folderCache) {
        this.folderCache = folderCache;
    }

    public void run() {
        // Clearing the flag first lets a listener trigger another notice.
        this.folderCache.refreshPosted = false;
        Iterator it = new ArrayList(this.folderCache.refreshListeners).iterator();
        while (it.hasNext()) {
            ((IdChangeListener) it.next()).onChanged(this.folderCache.accountId);
        }
    }
}
