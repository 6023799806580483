package com.syvafen.mail.util;

import java.util.concurrent.ThreadFactory;

/**
 * Every thread is named "shared-pref-task"; priority and daemon status come from the creating
 * thread.
 */
final class SharedPrefThreadFactory implements ThreadFactory {

    @Override
    public Thread newThread(Runnable r) {
        Thread t = new Thread(r, "shared-pref-task");
        return t;
    }
}
