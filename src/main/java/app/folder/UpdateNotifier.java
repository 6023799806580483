package app.folder;

import java.util.ArrayList;

/**
 * Tells observers that one server folder of a loaded folder has synced. For a ServerFolder both id
 * pairs are equal, since it loads itself.
 */
class UpdateNotifier implements Runnable {

    final FolderLoader loader;
    final long folderId;
    final long accountId;
    final long itemFolderId;
    final long itemAccountId;

    UpdateNotifier(FolderLoader loader, long folderId, long accountId, long itemFolderId, long itemAccountId) {
        this.loader = loader;
        this.folderId = folderId;
        this.accountId = accountId;
        this.itemFolderId = itemFolderId;
        this.itemAccountId = itemAccountId;
    }

    @Override
    public void run() {
        // Iterating a copy lets observers register or unregister inside onChanged.
        for (FolderObserver o : new ArrayList<FolderObserver>(MailFolder.observers)) {
            o.onChanged(this.folderId, this.accountId, this.itemFolderId, this.itemAccountId);
        }
    }
}
