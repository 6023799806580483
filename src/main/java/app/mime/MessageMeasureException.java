/*
 * Raised when measuring a message yields no bytes; the code and message are fixed.
 */
package app.mime;

import app.imap.ImapException;

public class MessageMeasureException extends ImapException {

    public MessageMeasureException() {
        super(2020, "Measure Message Error.");
    }
}
