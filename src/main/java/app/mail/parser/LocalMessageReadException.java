/*
 * ImapException with code 2016 for a local message read error.
 */
package app.mail.parser;

import app.imap.ImapException;

public class LocalMessageReadException extends ImapException {
	public LocalMessageReadException() {
		super(2016, "Local message read error.");
	}
}
