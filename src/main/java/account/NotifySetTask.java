package account;

import java.util.Set;

/**
 * Background step that saves the copied send-failed key set under the owning manager's account id.
 */
class NotifySetTask implements Runnable {
    final CopySetTask owner;

    final Set set;

    NotifySetTask(CopySetTask owner, Set set) {
        this.owner = owner;
        this.set = set;
    }

    public void run() {
        AccountMailCache.saveSendFailedIds(this.owner.manager.accountId, this.set);
    }
}
