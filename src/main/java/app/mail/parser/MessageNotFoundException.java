/*
 * IMAP exception with code 2009, raised when the target message is absent.
 */
package app.mail.parser;

import app.imap.ImapException;

public class MessageNotFoundException extends ImapException {

    public MessageNotFoundException() {
        super(2009, "Target message is not existed.");
    }
}
