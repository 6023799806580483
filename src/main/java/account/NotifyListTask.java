package account;

import java.util.List;

/**
 * Background step that saves the snapshot of pending outbox messages under the owning manager's
 * account id.
 */
class NotifyListTask implements Runnable {
    final SyncListTask owner;

    final List list;

    NotifyListTask(SyncListTask owner, List list) {
        this.owner = owner;
        this.list = list;
    }

    public void run() {
        AccountMailCache.saveOutboxMails(this.owner.manager.accountId, this.list);
    }
}
