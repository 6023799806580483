/*
 * Pool task queued by UserContentCache.cacheContent that writes one message's content row and may
 * spill large raw HTML to a file.
 */
package app.attachment2;

import app.mail.model.MailMessage;

class PutUserContentTask implements Runnable {
    final UserContentCache owner;
    final MailMessage content;

    PutUserContentTask(UserContentCache owner, MailMessage content) {
        this.owner = owner;
        this.content = content;
    }

    @Override
    public void run() {
        UserContentCache.replaceContent(owner.accountId, content);
    }
}
