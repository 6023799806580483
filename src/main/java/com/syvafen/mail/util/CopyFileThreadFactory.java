package com.syvafen.mail.util;

import java.util.concurrent.ThreadFactory;

/**
 * Makes threads named "copy-file-to-outer-space-task" with default priority and daemon status
 * inherited from the creating thread.
 */
final class CopyFileThreadFactory implements ThreadFactory {

    @Override
    public Thread newThread(Runnable r) {
        Thread t = new Thread(r, "copy-file-to-outer-space-task");
        return t;
    }
}
