/*
 * Calls MailContentCache.clearAccount for the handler's account; the handler schedules it when
 * PageLoadTask content arrives while storage is not ready.
 */
package app.attachment2;

class ClearAccountAfterPageLoadTask implements Runnable {

    final CacheMessageHandler owner;

    ClearAccountAfterPageLoadTask(CacheMessageHandler owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        MailContentCache.clearAccount(this.owner.owner.accountId);
    }
}
