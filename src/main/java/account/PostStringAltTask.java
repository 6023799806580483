package account;

/**
 * Captures an account id, a mail name and a flag, then posts a runnable to the manager's handler
 * so that setMailMarked runs on the handler's thread.
 */
class PostStringAltTask implements Runnable {
    final AccountMailCache manager;

    final long accountId;

    final String name;

    final boolean flag;

    public void run() {
        this.manager.handler.post(new PostStringAltRunnable(this));
    }

    PostStringAltTask(AccountMailCache manager, long accountId, String name, boolean flag) {
        this.manager = manager;
        this.accountId = accountId;
        this.name = name;
        this.flag = flag;
    }
}
