package com.syvafen.mail.util;

import java.util.concurrent.ThreadFactory;

/**
 * Names each new thread after its account id; account 5, for example, gives
 * "append-mail-task-for-account-5".
 */
final class AppendMailThreadFactory implements ThreadFactory {

    final long accountId;
    AppendMailThreadFactory(long accountId) {
        this.accountId = accountId;
    }

    @Override
    public Thread newThread(Runnable r) {
        Thread t = new Thread(r, "append-mail-task-for-account-" + accountId);
        return t;
    }

}
