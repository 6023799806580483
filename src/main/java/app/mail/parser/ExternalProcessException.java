/*
 * ImapException with code 2012 for an external file-processing error.
 */
package app.mail.parser;

import app.imap.ImapException;

public class ExternalProcessException extends ImapException {
	public ExternalProcessException() {
		super(2012, "External process of file error.");
	}
}
