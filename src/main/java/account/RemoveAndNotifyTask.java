package account;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Removes a target id from the manager's pending removals and calls each removed listener with the
 * manager's account id and that target id.
 */
class RemoveAndNotifyTask implements Runnable {
    final AccountMailCache manager;

    final long targetId;

    public void run() {
        this.manager.pendingRemovals.remove(Long.valueOf(this.targetId));
        // A copy is iterated so listeners may register or unregister while being called.
        List<RemovedListener> snapshot = new ArrayList<RemovedListener>(this.manager.removedListeners);
        Iterator<RemovedListener> it = snapshot.iterator();
        while (it.hasNext()) {
            RemovedListener listener = it.next();
            listener.onRemoved(this.manager.accountId, this.targetId);
        }
    }

    RemoveAndNotifyTask(AccountMailCache manager, long targetId) {
        this.manager = manager;
        this.targetId = targetId;
    }
}
