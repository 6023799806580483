package account;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Clears the manager's callback-scheduled flag and then hands the manager's account id to each
 * registered id callback.
 */
class NotifyCallbacksTask implements Runnable {
    final AccountMailCache manager;

    public void run() {
        this.manager.idCallbacksScheduled = false;
        // A copy is iterated so callbacks may register or unregister while being called.
        List<IdCallback> snapshot = new ArrayList<IdCallback>(this.manager.idCallbacks);
        Iterator<IdCallback> it = snapshot.iterator();
        while (it.hasNext()) {
            IdCallback callback = it.next();
            callback.onAccountEvent(this.manager.accountId);
        }
    }

    NotifyCallbacksTask(AccountMailCache manager) {
        this.manager = manager;
    }
}
