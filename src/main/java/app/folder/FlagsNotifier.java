/*
 * Carries a flag result from sync progress to the main thread and hands it to every registered
 * observer, with the loading folder's ids and the ids of the server folder that reported.
 */
package app.folder;

import java.util.ArrayList;

class FlagsNotifier implements Runnable {

    final FolderLoader loader;
    final long accountId;
    final long folderId;
    final long itemAccountId;
    final long itemFolderId;
    final int flags;

    FlagsNotifier(FolderLoader loader, long accountId, long folderId, long itemAccountId, long itemFolderId, int flags) {
        this.loader = loader;
        this.accountId = accountId;
        this.folderId = folderId;
        this.itemAccountId = itemAccountId;
        this.itemFolderId = itemFolderId;
        this.flags = flags;
    }

    @Override
    public void run() {
        // A copy of the observers is iterated so an observer that registers or unregisters inside
        // onChanged does not disturb the loop.
        for (FolderObserver o : new ArrayList<FolderObserver>(MailFolder.observers)) {
            o.onChanged(this.accountId, this.folderId, this.itemAccountId, this.itemFolderId, this.flags);
        }
    }
}
