package account;

/**
 * Reports refresh state false for the owning task's account id through the manager's static
 * notifier.
 */
class RefreshNotifyTask implements Runnable {
    final PostRefreshTask owner;

    public void run() {
        AccountMailCache.notifyRefreshState(this.owner.manager, this.owner.accountId, false);
    }

    RefreshNotifyTask(PostRefreshTask owner) {
        this.owner = owner;
    }
}
