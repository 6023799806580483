package com.syvafen.mail.helper;

/**
 * Runnable that hands the raw body to the observer when HTML processing failed.
 */
class SummaryReadyTask implements Runnable {
    final MailContentLoader owner;

    SummaryReadyTask(MailContentLoader owner) {
        this.owner = owner;
    }

    @Override public void run() {
        MailContentCallback observer = owner.getObserver();

        if (!owner.cancelled.get() && observer != null) {
            // Passes the original body and the attachment list from create, not the split lists.
            observer.onBodyReady(owner.body, owner.attachments, owner.accountId, owner.folderId, owner.msgId);
        }
    }
}
