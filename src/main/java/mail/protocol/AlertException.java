package mail.protocol;

import app.imap.ImapException;

/**
 * Thrown when a completed IMAP command does not end with an OK response.
 */
public class AlertException extends ImapException {

    public final boolean serverClosed;
    public final boolean byeReceived;
    public final String alertText;

    public AlertException(String message, boolean serverClosed, boolean byeReceived, String alertText) {
        super(2004, message);
        this.serverClosed = serverClosed;
        this.byeReceived = byeReceived;
        this.alertText = alertText;
    }

}
