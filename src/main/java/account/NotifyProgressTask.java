package account;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Removes an id from the manager's pending progress and sends each progress observer a detailed
 * event made of the manager's account id, that id, a type and a flag.
 */
class NotifyProgressTask implements Runnable {
    final AccountMailCache manager;

    /**
     * Sent as the second id, after the manager's account id, and used as the key of the pending
     * entry.
     */
    final long accountId;

    final int type;

    final boolean flag;

    public void run() {
        this.manager.pendingProgress.remove(Long.valueOf(this.accountId));
        // A copy is iterated so observers may register or unregister while being called.
        List<ProgressObserver> snapshot = new ArrayList<ProgressObserver>(this.manager.progressObservers);
        Iterator<ProgressObserver> it = snapshot.iterator();
        while (it.hasNext()) {
            ProgressObserver observer = it.next();
            observer.onProgressDetailed(this.manager.accountId, this.accountId, this.type, this.flag);
        }
    }

    NotifyProgressTask(AccountMailCache manager, long accountId, int type, boolean flag) {
        this.manager = manager;
        this.accountId = accountId;
        this.type = type;
        this.flag = flag;
    }
}
