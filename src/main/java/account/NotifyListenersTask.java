package account;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Clears the manager's progress-callback flag and then hands the manager's account id to each
 * progress callback through onId.
 */
class NotifyListenersTask implements Runnable {
    final AccountMailCache manager;

    public void run() {
        this.manager.progressCallbacksScheduled = false;
        // A copy is iterated so callbacks may register or unregister while being called.
        List<ProgressCallback> snapshot = new ArrayList<ProgressCallback>(this.manager.progressCallbacks);
        Iterator<ProgressCallback> it = snapshot.iterator();
        while (it.hasNext()) {
            ProgressCallback callback = it.next();
            callback.onId(this.manager.accountId);
        }
    }

    NotifyListenersTask(AccountMailCache manager) {
        this.manager = manager;
    }
}
