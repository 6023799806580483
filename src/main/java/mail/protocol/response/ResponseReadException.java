package mail.protocol.response;

import java.io.IOException;

/**
 * The server's reply could not be read: it ended early or broke the IMAP syntax. The connection
 * is then unusable.
 */
public class ResponseReadException extends IOException {

    public ResponseReadException(String message) {
        super(message);
    }
}
