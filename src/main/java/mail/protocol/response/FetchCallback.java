package mail.protocol.response;

import app.mail.parser.ExternalProcessException;

import java.io.IOException;

/**
 * Receives each literal of a FETCH response as a stream instead of keeping it in memory, e.g. a
 * message or an attachment section. Bytes the callback leaves unread are skipped.
 */
public interface FetchCallback {

    void writeBody(ProgressInputStream inputStream) throws IOException, ExternalProcessException;
}
