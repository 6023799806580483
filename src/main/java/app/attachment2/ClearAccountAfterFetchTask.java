/*
 * Calls MailContentCache.clearAccount for the handler's account; the handler schedules it when a
 * complete fetch arrives while storage is not ready.
 */
package app.attachment2;

class ClearAccountAfterFetchTask implements Runnable {

    final CacheMessageHandler owner;

    ClearAccountAfterFetchTask(CacheMessageHandler owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        MailContentCache.clearAccount(this.owner.owner.accountId);
    }
}
