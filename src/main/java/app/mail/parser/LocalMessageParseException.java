/*
 * ImapException with code 2017 that wraps the cause of a local message parse error.
 */
package app.mail.parser;

import app.imap.ImapException;

public class LocalMessageParseException extends ImapException {
	public LocalMessageParseException(Throwable e) {
		super(2017, "Local message parse error.", e);
	}
}
