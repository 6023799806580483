/*
 * Receives a message's user content, or null, by message id; UserContentCache delivers it on the
 * main thread.
 */
package app.attachment2;

import app.mail.model.MailMessage;

public interface ContentCallback {
    void onContentLoaded(String msgId, MailMessage content);
}
