/*
 * Carries a 4xx or 5xx SMTP reply as an ImapException with code 2006.
 */
package mail.protocol;

import app.imap.ImapException;

public class ProtocolResponseException extends ImapException {
    public ProtocolResponseException(String errorMsg) {
        super(2006, errorMsg);
    }
}
