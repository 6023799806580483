/*
 * Wraps a failure while reading a file as ImapException code 2014, with the file path and the
 * cause's message in the text.
 */
package app.mime;

import app.imap.ImapException;

public class FileReadException extends ImapException {
    public FileReadException(String filePath, Exception exception) {
        super(2014, "Exception is detected during reading file " + filePath + "\n" + exception.getMessage());
    }
}
