/*
 * Main-thread runnable that gives a MailContentLoader's processed HTML and split attachment lists
 * to its observer, unless the loader was cancelled or the observer was collected.
 */
package com.syvafen.mail.helper;

import android.text.TextUtils;

class ContentReadyTask implements Runnable {
    final MailContentLoader owner;

    ContentReadyTask(MailContentLoader owner) {
        this.owner = owner;
    }

    @Override public void run() {
        MailContentCallback observer = owner.getObserver();

        if (!owner.cancelled.get() && observer != null) {
            // Null or empty html reaches the observer as an empty string.
            if(TextUtils.isEmpty(owner.html)) {
                owner.html = "";
            }

            observer.onContentLoaded(owner.html, owner.otherAttachments, owner.inlineAttachments,  owner.accountId, owner.folderId, owner.msgId);
        }
    }
}
