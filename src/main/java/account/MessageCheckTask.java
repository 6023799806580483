/*
 * Marks each given message as answered on the IMAP server, finding its folder's server name in
 * loader by the message's local folder id, then posts message 6 to controller.handler with arg1 1
 * if any call succeeded, arg2 1 if any failed, and tag as obj. A per-message ImapException or
 * false result only sets failed.
 */
package account;

import android.util.LongSparseArray;
import app.imap.ImapException;
import app.mail.model.Account;
import app.mail.model.ImapMessage;
import app.mail.model.MailFolder;
import app.mail.parser.ImapMailServerAccess;

import java.io.IOException;
import java.util.Iterator;
import java.util.List;

class MessageCheckTask implements Runnable {
	
	final AccountMailCache controller;
	
	final Account account;
	final String tag;
	final LongSparseArray loader;
	final List messages;
	
	MessageCheckTask(AccountMailCache controller, List messages, LongSparseArray loader,
			Account account, String tag) {
		this.controller = controller;
		this.messages = messages;
		this.loader = loader;
		this.account = account;
		this.tag = tag;
	}
	
	@Override
	public void run() {
		boolean updated = false;
		boolean failed = false;
		try {
			for (Iterator iter = messages.iterator(); iter.hasNext();) {
				ImapMessage msg = (ImapMessage) iter.next();
				try {
					MailFolder folder = (MailFolder) loader.get(msg.getLocalFolderId());
					if (ImapMailServerAccess.setMailAnswered(account, folder.getServerName(),
							msg.getImapUid(), msg.getTitle())) {
						updated = true;
					}
					else {
						failed = true;
					}
				}
				catch (ImapException e) {
					failed = true;
				}
			}
		}
		catch (IOException e) {
			// An IOException or other Throwable ends the loop and discards partial results, so 0
			// and 0 are reported, the same as for an empty list.
			updated = false;
			failed = false;
		}
		catch (Throwable e) {
			updated = false;
			failed = false;
		}
		// 6: 回复标记结果
		controller.handler.sendMessage(controller.handler.obtainMessage(6,
				(updated ? 1 : 0), (failed ? 1 : 0), tag));
	}
}
