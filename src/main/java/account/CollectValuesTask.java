/*
 * Copies the manager's reply-state entries and submits them to a background save, after cancelling
 * the previous save if it has not started. The scheduled flag is cleared first, and nothing
 * happens until the manager is loaded.
 */
package account;

import com.syvafen.mail.util.ThreadPools;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

class CollectValuesTask implements Runnable {
    final AccountMailCache manager;

    CollectValuesTask(AccountMailCache manager) {
        this.manager = manager;
    }

    public void run() {
        this.manager.folderValuesScheduled = false;
        if (!this.manager.isLoaded())
            return;
        List<FolderEntry> values = new ArrayList<FolderEntry>();
        Iterator<FolderEntry> it = this.manager.replyStates.values().iterator();
        while (it.hasNext()) {
            FolderEntry item = it.next();
            // Null entries are skipped, so the saved list can be shorter than the map.
            if (item != null) {
                values.add(item.copy());
            }
        }
        if (this.manager.folderValuesFuture != null) {
            this.manager.folderValuesFuture.cancel(false);
        }
        this.manager.folderValuesFuture = ThreadPools.submitDefault(new NotifyValuesTask(this, values));
    }
}
