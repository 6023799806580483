/*
 * IOException that fromStream uses to wrap a parse failure that is not an I/O error.
 */
package app.mail.parser;

import java.io.IOException;

public class MessageParseException extends IOException {

    public MessageParseException(Throwable e) {
       super(e);
    }
}
