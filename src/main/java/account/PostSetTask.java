package account;

import java.util.Set;

/**
 * Captures an account id, a set of mails and a flag, then posts a runnable to the manager's
 * handler so that setMailsRead runs on the handler's thread.
 */
class PostSetTask implements Runnable {
    final AccountMailCache manager;

    final long accountId;

    final Set set;

    final boolean flag;

    public void run() {
        this.manager.handler.post(new PostSetRunnable(this));
    }

    PostSetTask(AccountMailCache manager, long accountId, Set set, boolean flag) {
        this.manager = manager;
        this.accountId = accountId;
        this.set = set;
        this.flag = flag;
    }
}
