package account;

import java.util.List;

/**
 * Background step that saves the collected mail record copies under the owning manager's account
 * id.
 */
class NotifyAttachmentTask implements Runnable {
    final CollectAttachmentTask owner;

    final List list;

    NotifyAttachmentTask(CollectAttachmentTask owner, List list) {
        this.owner = owner;
        this.list = list;
    }

    public void run() {
        AccountMailCache.saveActionTasks(this.owner.manager.accountId, this.list);
    }
}
