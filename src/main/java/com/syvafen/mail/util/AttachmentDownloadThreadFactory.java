package com.syvafen.mail.util;

import java.util.concurrent.ThreadFactory;

/**
 * Names each new thread after its account id; account 5, for example, gives
 * "attachment-download-task-for-account-5".
 */
final class AttachmentDownloadThreadFactory implements ThreadFactory {

    final long accountId;
    AttachmentDownloadThreadFactory(long accountId) {
        this.accountId = accountId;
    }

    @Override
    public Thread newThread(Runnable r) {
        return new Thread(r, "attachment-download-task-for-account-" + accountId);
    }
}
