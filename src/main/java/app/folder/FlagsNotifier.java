package app.folder;

import java.util.ArrayList;

/**
 * Like UpdateNotifier, but it also passes on the state that MessageListener.onProgress reported,
 * as flags.
 */
class FlagsNotifier implements Runnable {

    final FolderLoader loader;
    final long folderId;
    final long accountId;
    final long itemFolderId;
    final long itemAccountId;
    final int flags;

    FlagsNotifier(FolderLoader loader, long folderId, long accountId, long itemFolderId, long itemAccountId, int flags) {
        this.loader = loader;
        this.folderId = folderId;
        this.accountId = accountId;
        this.itemFolderId = itemFolderId;
        this.itemAccountId = itemAccountId;
        this.flags = flags;
    }

    @Override
    public void run() {
        // Iterating a copy lets observers register or unregister inside onChanged.
        for (FolderObserver o : new ArrayList<FolderObserver>(MailFolder.observers)) {
            o.onChanged(this.folderId, this.accountId, this.itemFolderId, this.itemAccountId, this.flags);
        }
    }
}
