package account;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Removes an id from the manager's pending flags and sends each progress listener a detailed event
 * made of the manager's account id, that id, a type and a flag.
 */
class NotifyFlagTask implements Runnable {
    final AccountMailCache manager;

    /**
     * Passed to listeners as the second id, after the manager's own account id, and used as the
     * key of the pending entry.
     */
    final long accountId;

    final int type;
    final boolean flag;

    public void run() {
        this.manager.pendingFlags.remove(Long.valueOf(this.accountId));
        // A copy is iterated so listeners may register or unregister while being called.
        List<ProgressListener> snapshot = new ArrayList<ProgressListener>(this.manager.progressListeners);
        Iterator<ProgressListener> it = snapshot.iterator();
        while (it.hasNext()) {
            ProgressListener listener = it.next();
            listener.onProgressDetailed(this.manager.accountId, this.accountId, this.type, this.flag);
        }
    }

    NotifyFlagTask(AccountMailCache manager, long accountId, int type, boolean flag) {
        this.manager = manager;
        this.accountId = accountId;
        this.type = type;
        this.flag = flag;
    }
}
