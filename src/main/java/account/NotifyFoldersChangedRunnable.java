/*
 * Clears FolderCache's updatePosted flag so the next change can post again, then notifies a copy
 * of folderListeners with the account id.
 */
package account;

import java.util.ArrayList;

class NotifyFoldersChangedRunnable implements Runnable {

    final FolderCache owner;

    NotifyFoldersChangedRunnable(FolderCache owner){
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.updatePosted = false;
        for (FolderChangeCallback listener : new ArrayList<FolderChangeCallback>(owner.folderListeners)) {
            listener.onChanged(owner.accountId);
        }
    }
}
