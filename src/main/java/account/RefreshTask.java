/*
 * Runnable that reloads the local mail list of the handler's cache when it runs.
 */
package account;

class RefreshTask implements Runnable {

    final SyncHandler syncHandler;

    RefreshTask(SyncHandler syncHandler) {
        this.syncHandler = syncHandler;
    }

    @Override
    public void run() {
        syncHandler.mailCache.refreshLocalMails();
    }
}
