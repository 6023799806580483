/*
 * ImapException with code 2018 for an attachment missing from a local message.
 */
package app.mail.parser;

import app.imap.ImapException;

public class AttachmentNotFoundException extends ImapException {
	public AttachmentNotFoundException() {
		super(2018, "Attachment not found in local message.");
	}
}
