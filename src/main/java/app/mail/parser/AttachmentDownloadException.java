/*
 * ImapException with code 2011 and a fixed download-failure message.
 */
package app.mail.parser;

import app.imap.ImapException;

public class AttachmentDownloadException extends ImapException {
	public AttachmentDownloadException() {
		super(2011, "Attachment download fail.");
	}
}
