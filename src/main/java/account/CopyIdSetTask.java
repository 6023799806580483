/*
 * Snapshots the forwarded keys into a new set and submits it to a background save, cancelling a
 * previous queued save. It clears the scheduled flag first and does nothing while the manager is
 * not loaded.
 */
package account;

import com.syvafen.mail.util.ThreadPools;

import java.util.HashSet;
import java.util.Set;

class CopyIdSetTask implements Runnable {
    final AccountMailCache manager;

    CopyIdSetTask(AccountMailCache manager) {
        this.manager = manager;
    }

    public void run() {
        this.manager.copyIdScheduled = false;
        if (!this.manager.isLoaded())
            return;
        Set<String> copy = new HashSet<String>(this.manager.forwardedKeys);
        if (this.manager.copyIdFuture != null) {
            this.manager.copyIdFuture.cancel(false);
        }
        this.manager.copyIdFuture = ThreadPools.submitDefault(new NotifyIdSetTask(this, copy));
    }
}
