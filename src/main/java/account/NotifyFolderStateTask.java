/*
 * Tells each state listener on the main thread that this account's folders changed.
 */
package account;

import java.util.ArrayList;

class NotifyFolderStateTask implements Runnable
{
    final FolderCache folderCache;

    NotifyFolderStateTask(FolderCache folderCache) {
        this.folderCache = folderCache;
    }

    @Override
    public void run()
    {
        folderCache.changedPosted = false;

        // Iterates a copy so listeners may unregister while being called, and the flag cleared
        // above allows a new notice.
        for (final FolderResultListener folderResultListener : new ArrayList<>(folderCache.stateListeners))
        {
            folderResultListener.onChanged(this.folderCache.accountId);
        }
    }
}
