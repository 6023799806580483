/*
 * ImapException subtype that passes its error code and message to the parent unchanged.
 */
package app.mail.parser;

import app.imap.ImapException;

public class SmtpProtocolException extends ImapException {
    public SmtpProtocolException(int error, String message) {
        super(error, message);
    }
}
