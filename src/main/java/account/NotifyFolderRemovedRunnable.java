/*
 * Drops rowId from FolderCache's pendingFolderIds, then tells each push listener, over a copy of
 * the set, that this folder of the account was removed.
 */
package account;

import java.util.ArrayList;

class NotifyFolderRemovedRunnable implements  Runnable{

    final FolderCache owner;
    final long rowId;

    NotifyFolderRemovedRunnable(FolderCache owner, long rowId) {
        this.owner = owner;
        this.rowId = rowId;
    }

    @Override
    public void run() {
        owner.pendingFolderIds.remove(rowId);
        for (FolderRemovedListener listener : new ArrayList<FolderRemovedListener>(owner.pushListeners)) {
            listener.onChanged(owner.accountId, rowId);
        }
    }
}
