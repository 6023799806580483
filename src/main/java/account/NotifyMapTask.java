package account;

import java.util.List;

class NotifyMapTask implements Runnable {
    final CancelFutureTask owner;

    final List list;

    NotifyMapTask(CancelFutureTask owner, List list) {
        this.owner = owner;
        this.list = list;
    }

    public void run() {
        // Passes the manager's account id first, then this task's folder id.
        AccountMailCache.notifyMapValues(this.owner.manager.accountId, this.owner.folderId, this.list);
    }
}
