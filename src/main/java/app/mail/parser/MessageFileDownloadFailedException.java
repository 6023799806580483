/*
 * IMAP exception with code 2019, raised when downloading a message file fails.
 */
package app.mail.parser;

import app.imap.ImapException;

public class MessageFileDownloadFailedException extends ImapException {

    public MessageFileDownloadFailedException() {
        super(2019, "Message file download fail since unknow reason.");
    }
}
