/*
 * Runs on the thread started by ContactCache.downloadContacts, fetching the account's identities
 * from the server and passing partial sets through DownloadContactsCallback. The final pair goes
 * to the handler as message 2, then ReportLoadTask is posted to record the outcome.
 */
package account;

import android.util.Pair;

import app.mail.model.Account;
import app.mail.model.EmailIdentity;
import app.mail.parser.FlagsListener;
import app.mail.parser.ImapMailServerAccess;

import java.util.Set;

class DownloadContactsTask implements Runnable {
	final ContactCache cache;
	final Account account;

	DownloadContactsTask(ContactCache cache, Account account) {
		this.cache = cache;
		this.account = account;
	}

	@Override
	public void run() {
		Throwable t = null;

		long startTime = System.currentTimeMillis();
		Pair<Set<EmailIdentity>, Boolean> contactPair = null;
		try {
			FlagsListener callback = new DownloadContactsCallback(this);
			contactPair = ImapMailServerAccess.getContactSetFromMe(this.account, 500, callback);
		} catch (Throwable ignore) {
			// Any failure leaves the pair null; message 2 is still sent so the handler clears
			// loading.
			t = ignore;
		}

		cache.handler.sendMessage(cache.handler.obtainMessage(2, contactPair));
		// Posted after message 2 on the same handler, so the report runs after the pair is
		// applied.
		cache.handler.post(new ReportLoadTask(this, contactPair, startTime));
	}
}
