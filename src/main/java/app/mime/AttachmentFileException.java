/*
 * Signals an attachment problem, passing code 2013 and the detail text to ImapException.
 */
package app.mime;

import app.imap.ImapException;

public class AttachmentFileException extends ImapException {
    public AttachmentFileException(String detail) {
        super(2013, detail);

    }
}
