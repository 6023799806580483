package com.syvafen.mail.util;

import java.util.concurrent.ThreadFactory;

/**
 * Makes threads named "local-image-load-task" that run at priority 4, one step below the normal 5.
 */
final class LocalImageLoadThreadFactory implements ThreadFactory {

    @Override
    public Thread newThread(Runnable r) {
        Thread t = new Thread(r, "local-image-load-task");
        t.setPriority(Thread.MIN_PRIORITY + 3);
        return t;
    }
}
