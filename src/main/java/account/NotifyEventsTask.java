package account;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Clears the manager's listener-scheduled flag and then hands the manager's account id to each
 * registered id listener.
 */
class NotifyEventsTask implements Runnable {
    final AccountMailCache manager;

    public void run() {
        this.manager.idListenersScheduled = false;
        // A copy is iterated so listeners may register or unregister while being called.
        List<IdListener> snapshot = new ArrayList<IdListener>(this.manager.idListeners);
        Iterator<IdListener> it = snapshot.iterator();
        while (it.hasNext()) {
            IdListener listener = it.next();
            listener.onId(this.manager.accountId);
        }
    }

    NotifyEventsTask(AccountMailCache manager) {
        this.manager = manager;
    }
}
