package account;

import app.mail.model.RelativeMessage;
import com.syvafen.mail.util.ThreadPools;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Snapshots the manager's pending sends in insertion order and submits them to a background outbox
 * save, cancelling a previous save that has not started. The scheduled flag is cleared first, and
 * nothing happens while the manager is not loaded.
 */
class SyncListTask implements Runnable {
    final AccountMailCache manager;

    SyncListTask(AccountMailCache manager) {
        this.manager = manager;
    }

    public void run() {
        this.manager.syncListScheduled = false;
        if (!this.manager.isLoaded())
            return;
        List<RelativeMessage> values = new ArrayList<RelativeMessage>();
        Iterator<RelativeMessage> it = this.manager.pendingSends.values().iterator();
        while (it.hasNext()) {
            RelativeMessage item = it.next();
            // The messages are added by reference, not copied as the record and entry snapshots
            // are, so the save sees later edits to them.
            values.add(item);
        }
        if (this.manager.syncListFuture != null) {
            // cancel(false) drops a queued save but lets a running one finish.
            this.manager.syncListFuture.cancel(false);
        }
        this.manager.syncListFuture = ThreadPools.submitDefault(new NotifyListTask(this, values));
    }
}
