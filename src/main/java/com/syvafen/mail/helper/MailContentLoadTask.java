package com.syvafen.mail.helper;

/**
 * Task that pulls together pieces of HTML content for the message view.
 */
class MailContentLoadTask implements Runnable {
    final MailContentLoader owner;

    MailContentLoadTask(MailContentLoader owner) {
        this.owner = owner;
    }

    /**
     * Any exception while waiting, replacing cids or building the template is reported as a
     * failure, including an interrupted wait.
     */
    @Override public void run() {
        try {
            // Let's process inline images
            if (owner.options.inlineImagesEnabled) {
                owner.awaitInlineImages();
                owner.replaceCidReferences();
            }

            owner.buildHtml();

            // Notify about success
            owner.notifyLoaded();
        } catch (Exception ex) {
            // Report failure
            owner.notifyFailed();
        }
    }
}
