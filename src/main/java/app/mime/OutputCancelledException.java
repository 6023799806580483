/*
 * Thrown by ProgressReporter.checkCancelled to stop a message write that has been cancelled.
 */
package app.mime;

import app.imap.ImapException;

public class OutputCancelledException extends ImapException {
    public OutputCancelledException() {
        super(2015,"MessageOutput Cancelled!");
    }
}
