/*
 * Runnable asking AccountMailCache to remove stored mails for the handler's account and the given
 * id; SyncHandler passes a dropped folder row id.
 */
package account;

class RemoveMailTask implements Runnable {

    final SyncHandler syncHandler;
    final long mailId;

    RemoveMailTask(SyncHandler syncHandler, long mailId) {
        this.syncHandler = syncHandler;
        this.mailId = mailId;
    }

    @Override
    public void run() {
        AccountMailCache.requestRemoveMail(syncHandler.mailCache.accountId, mailId);
    }
}
