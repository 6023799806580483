package com.syvafen.mail.util;

import java.util.concurrent.ThreadFactory;

/**
 * Makes plain threads, each named "account-setup-task", so they are easy to spot in thread dumps.
 */
final class AccountSetupThreadFactory implements ThreadFactory {

    @Override
    public Thread newThread(Runnable r) {
        return new Thread(r, "account-setup-task");
    }
}
