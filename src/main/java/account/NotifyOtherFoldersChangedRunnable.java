/*
 * Clears FolderCache's listPosted flag, then notifies a copy of syncListeners with the account id,
 * so listeners can add or remove themselves without disturbing the loop.
 */
package account;

import java.util.ArrayList;

class NotifyOtherFoldersChangedRunnable implements Runnable {

    final FolderCache owner;

    NotifyOtherFoldersChangedRunnable(FolderCache owner){
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.listPosted = false;
        for (FolderChangeListener listener : new ArrayList<FolderChangeListener>(owner.syncListeners)) {
            listener.onChanged(owner.accountId);
        }
    }
}
