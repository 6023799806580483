package com.syvafen.mail.util;

import java.util.concurrent.ThreadFactory;

/**
 * Makes plain threads named "database-task", inheriting priority and daemon status from the
 * creating thread.
 */
final class DatabaseThreadFactory implements ThreadFactory {

    @Override
    public Thread newThread(Runnable r) {
        Thread t = new Thread(r, "database-task");
        return t;
    }
}
