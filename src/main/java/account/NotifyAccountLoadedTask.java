package account;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Clears the loader's save-scheduled flag and then calls onAccountChanged on each registered
 * folder listener.
 */
class NotifyAccountLoadedTask implements Runnable {
    final AccountManager loader;

    public void run() {
        this.loader.saveScheduled = false;
        // Iterating a copy lets a listener register or unregister during its callback without
        // breaking the loop.
        List<AccountChangeListener> snapshot = new ArrayList<AccountChangeListener>(this.loader.folderListeners);
        Iterator<AccountChangeListener> it = snapshot.iterator();
        while (it.hasNext()) {
            AccountChangeListener listener = it.next();
            listener.onAccountChanged();
        }
    }

    NotifyAccountLoadedTask(AccountManager loader) {
        this.loader = loader;
    }
}
