package account;

/**
 * Reports refresh state true for the owning task's account id through the manager's static
 * notifier.
 */
class PostRemoveNotifyTask implements Runnable {
    final PostRemoveTask owner;

    public void run() {
        AccountMailCache.notifyRefreshState(this.owner.manager, this.owner.accountId, true);
    }

    PostRemoveNotifyTask(PostRemoveTask owner) {
        this.owner = owner;
    }
}
