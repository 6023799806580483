package account;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Removes an id from the loader's pending account ids and reports that id to each account update
 * listener through onAdded.
 */
class RemoveAndNotifyIdTask implements Runnable {
    final AccountManager loader;

    final long id;

    RemoveAndNotifyIdTask(AccountManager loader, long id) {
        this.loader = loader;
        this.id = id;
    }

    public void run() {
        this.loader.pendingAccountIds.remove(Long.valueOf(this.id));
        // A copy is iterated so listeners may register or unregister while being called.
        List<AccountUpdateListener> snapshot = new ArrayList<AccountUpdateListener>(this.loader.mailListeners);
        Iterator<AccountUpdateListener> it = snapshot.iterator();
        while (it.hasNext()) {
            AccountUpdateListener listener = it.next();
            listener.onAdded(this.id);
        }
    }
}
