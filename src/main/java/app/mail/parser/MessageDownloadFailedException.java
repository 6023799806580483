/*
 * IMAP exception with code 2010, raised when a message download fails.
 */
package app.mail.parser;

import app.imap.ImapException;

public class MessageDownloadFailedException extends ImapException {

    public MessageDownloadFailedException() {
        super(2010, "Message download fail since unknow reason.");
    }
}
