package account;

import java.util.ArrayList;

class NotifyChangedTask2 implements Runnable
{
    final FolderCache folderCache;

    NotifyChangedTask2(FolderCache folderCache) {
        this.folderCache = folderCache;
    }

    @Override
    public void run()
    {
        // The flag is cleared first so a listener can schedule the next notification. The copy
        // lets listeners unregister while the loop runs.
        folderCache.changedPosted = false;

        for (final FolderResultListener folderResultListener : new ArrayList<>(folderCache.stateListeners))
        {
            folderResultListener.onChanged(this.folderCache.accountId);
        }
    }
}
