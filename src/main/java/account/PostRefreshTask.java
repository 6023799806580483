package account;

/**
 * Posts to the manager's handler a task that reports refresh state false for the stored account
 * id.
 */
class PostRefreshTask implements Runnable {
    final AccountMailCache manager;

    final long accountId;

    public void run() {
        this.manager.handler.post(new RefreshNotifyTask(this));
    }

    PostRefreshTask(AccountMailCache manager, long accountId) {
        this.manager = manager;
        this.accountId = accountId;
    }
}
