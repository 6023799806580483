package account;

import java.util.Set;

/**
 * Background step that saves the copied forwarded-key set under the owning manager's account id.
 */
class NotifyIdSetTask implements Runnable {
    final CopyIdSetTask owner;

    final Set set;

    NotifyIdSetTask(CopyIdSetTask owner, Set set) {
        this.owner = owner;
        this.set = set;
    }

    public void run() {
        AccountMailCache.saveForwardedIds(this.owner.manager.accountId, this.set);
    }
}
