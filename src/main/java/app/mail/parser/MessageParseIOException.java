/*
 * IOException that fromStream uses to wrap an I/O error raised while parsing.
 */
package app.mail.parser;

import java.io.IOException;

public class MessageParseIOException extends IOException {

    public MessageParseIOException(Throwable e) {
        super(e);
    }
}
