package account;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Removes an id from the manager's pending indexes and calls each progress observer with the
 * manager's account id, that id and a type.
 */
class NotifyIndexTask implements Runnable {
    final AccountMailCache manager;

    /**
     * Sent as the second id, after the manager's account id, and used as the key of the pending
     * entry.
     */
    final long accountId;

    final int type;

    public void run() {
        this.manager.pendingIndexes.remove(Long.valueOf(this.accountId));
        // A copy is iterated so observers may register or unregister while being called.
        List<ProgressObserver> snapshot = new ArrayList<ProgressObserver>(this.manager.progressObservers);
        Iterator<ProgressObserver> it = snapshot.iterator();
        while (it.hasNext()) {
            ProgressObserver observer = it.next();
            observer.onProgress(this.manager.accountId, this.accountId, this.type);
        }
    }

    NotifyIndexTask(AccountMailCache manager, long accountId, int type) {
        this.manager = manager;
        this.accountId = accountId;
        this.type = type;
    }
}
