package com.syvafen.mail.util;

import java.util.concurrent.ThreadFactory;

/**
 * Thread names carry the account id; id 7 gives "replied-mail-commit-task-for-account-7".
 */
final class RepliedMailCommitThreadFactory implements ThreadFactory {

    final long accountId;
    RepliedMailCommitThreadFactory(long accountId) {
        this.accountId = accountId;
    }

    @Override
    public Thread newThread(Runnable r) {
        Thread t = new Thread(r, "replied-mail-commit-task-for-account-" + accountId);
        return t;
    }

}
