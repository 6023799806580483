package account;

/**
 * Posts to the manager's handler a task that reports refresh state true for the stored account id.
 */
class PostRemoveTask implements Runnable {
    final AccountMailCache manager;

    final long accountId;

    public void run() {
        this.manager.handler.post(new PostRemoveNotifyTask(this));
    }

    PostRemoveTask(AccountMailCache manager, long accountId) {
        this.manager = manager;
        this.accountId = accountId;
    }
}
