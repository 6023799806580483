package account;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Removes an id from the manager's pending failures and calls onProgress on each progress listener
 * with the manager's account id, that id and a type.
 */
class NotifyKeyTask implements Runnable {
    final AccountMailCache manager;

    /**
     * Sent as the second id, after the manager's account id, and used as the key of the pending
     * entry.
     */
    final long accountId;

    final int type;

    public void run() {
        this.manager.pendingFailures.remove(Long.valueOf(this.accountId));
        // A copy is iterated so listeners may register or unregister while being called.
        List<ProgressListener> snapshot = new ArrayList<ProgressListener>(this.manager.progressListeners);
        Iterator<ProgressListener> it = snapshot.iterator();
        while (it.hasNext()) {
            ProgressListener listener = it.next();
            listener.onProgress(this.manager.accountId, this.accountId, this.type);
        }
    }

    NotifyKeyTask(AccountMailCache manager, long accountId, int type) {
        this.manager = manager;
        this.accountId = accountId;
        this.type = type;
    }
}
