package account;

import com.syvafen.mail.util.ThreadPools;

import java.util.HashSet;
import java.util.Set;

/**
 * Snapshots the send-failed keys into a new set and submits it to a background save, cancelling a
 * previous queued save. It clears the scheduled flag first and does nothing while the manager is
 * not loaded.
 */
class CopySetTask implements Runnable {
    final AccountMailCache manager;

    CopySetTask(AccountMailCache manager) {
        this.manager = manager;
    }

    public void run() {
        this.manager.copySetScheduled = false;
        if (!this.manager.isLoaded())
            return;
        Set<String> copy = new HashSet<String>(this.manager.sendFailedKeys);
        if (this.manager.copySetFuture != null) {
            this.manager.copySetFuture.cancel(false);
        }
        this.manager.copySetFuture = ThreadPools.submitDefault(new NotifySetTask(this, copy));
    }
}
