package com.syvafen.mail.util;

import java.util.concurrent.ThreadFactory;

/**
 * Names each new thread after its account id; account 5, for example, gives
 * "mail-content-task-for-account-5".
 */
final class MailContentThreadFactory implements ThreadFactory {

    final long accountId;
    MailContentThreadFactory(long accountId) {
        this.accountId = accountId;
    }

    @Override
    public Thread newThread(Runnable r) {
        Thread t = new Thread(r, "mail-content-task-for-account-" + accountId);
        return t;
    }

}
