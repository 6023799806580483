/*
 * Posted by FolderLoader.onItemLoaded, it tells every registered observer on the main thread that
 * one server folder of the loading folder has loaded.
 */
package app.folder;

import java.util.ArrayList;

class UpdateNotifier implements Runnable {

    final FolderLoader loader;
    final long accountId;
    final long folderId;
    final long itemAccountId;
    final long itemFolderId;

    UpdateNotifier(FolderLoader loader, long accountId, long folderId, long itemAccountId, long itemFolderId) {
        this.loader = loader;
        this.accountId = accountId;
        this.folderId = folderId;
        this.itemAccountId = itemAccountId;
        this.itemFolderId = itemFolderId;
    }

    @Override
    public void run() {
        // A copy of the observers is iterated so onChanged may register or unregister observers
        // without disturbing the loop.
        for (FolderObserver o : new ArrayList<FolderObserver>(MailFolder.observers)) {
            o.onChanged(this.accountId, this.folderId, this.itemAccountId, this.itemFolderId);
        }
    }
}
