package com.syvafen.mail.util;

import java.util.concurrent.ThreadFactory;

/**
 * Makes threads named "download-update-task" with default priority and daemon status inherited
 * from the creating thread.
 */
final class DownloadUpdateThreadFactory implements ThreadFactory {

    @Override
    public Thread newThread(Runnable r) {
        Thread t = new Thread(r, "download-update-task");
        return t;
    }
}
