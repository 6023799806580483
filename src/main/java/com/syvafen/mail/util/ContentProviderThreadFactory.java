package com.syvafen.mail.util;

import java.util.concurrent.ThreadFactory;

/**
 * Makes threads named "content-provider-task" with default priority and daemon status inherited
 * from the creating thread.
 */
final class ContentProviderThreadFactory implements ThreadFactory {

    @Override
    public Thread newThread(Runnable r) {
        Thread t = new Thread(r, "content-provider-task");
        return t;
    }
}
