/*
 * Mutable holder pairing a message id with its MessageDetail content.
 */
package app.attachment2;

import app.mail.model.MessageDetail;

final class ContentEntry {
    String msgId;
    MessageDetail content;
}
