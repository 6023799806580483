package account;

import java.util.List;

/**
 * Background step that saves the copied reply-state entries under the owning manager's account id.
 */
class NotifyValuesTask implements Runnable {
    final CollectValuesTask owner;

    final List list;

    NotifyValuesTask(CollectValuesTask owner, List list) {
        this.owner = owner;
        this.list = list;
    }

    public void run() {
        AccountMailCache.saveReplyStates(this.owner.manager.accountId, this.list);
    }
}
