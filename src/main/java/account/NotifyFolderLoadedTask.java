package account;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Clears the loader's refresh-scheduled flag and then calls onDone on each registered account
 * listener.
 */
class NotifyFolderLoadedTask implements Runnable {
    final AccountManager loader;

    public void run() {
        this.loader.refreshScheduled = false;
        // A copy is iterated so listeners may register or unregister while being called.
        List<SyncDoneListener> snapshot = new ArrayList<SyncDoneListener>(this.loader.accountListeners);
        Iterator<SyncDoneListener> it = snapshot.iterator();
        while (it.hasNext()) {
            SyncDoneListener listener = it.next();
            listener.onDone();
        }
    }

    NotifyFolderLoadedTask(AccountManager loader) {
        this.loader = loader;
    }
}
