/*
 * Delivers a loaded content, or null, to a ContentCallback; UserContentCache posts it to the main
 * looper, so callbacks run on the main thread.
 */
package app.attachment2;

import app.mail.model.MailMessage;

final class NotifyContentTask implements Runnable {
    final ContentCallback callback;
    final String key;
    final MailMessage content;

    NotifyContentTask(ContentCallback callback, String key, MailMessage content) {
        this.callback = callback;
        this.key = key;
        this.content = content;
    }

    @Override
    public void run() {
        callback.onContentLoaded(key, content);
    }
}
