package com.syvafen.mail.util;

import java.util.concurrent.ThreadFactory;

/**
 * Makes threads named "check-update-task" with default priority and daemon status inherited from
 * the creating thread.
 */
final class CheckUpdateThreadFactory implements ThreadFactory {

    @Override
    public Thread newThread(Runnable r) {
        Thread t = new Thread(r, "check-update-task");
        return t;
    }
}
