/*
 * Records a statistics event for a contact download on the main looper. A null pair counts as
 * failure; otherwise the number of downloaded identities and the elapsed time are sent, e.g.
 * startTime 1000 and now 3500 report 2500 ms. The account's address tail, or "Unknown", labels the
 * event.
 */
package account;

import android.util.Pair;

import app.mail.model.Account;

import com.syvafen.mail.util.PushStatistics;

import java.util.HashMap;
import java.util.Set;

class ReportLoadTask implements Runnable {
	final DownloadContactsTask task;
	final Pair pair;
	final long startTime;

	ReportLoadTask(DownloadContactsTask downloadContactsTask, Pair pair, long startTime) {
		this.task = downloadContactsTask;
		this.pair = pair;
		this.startTime = startTime;
	}

	@Override
	public void run() {
		// Errors are swallowed so a reporting failure doesn't propagate into the handler.
		try {
			HashMap<String, String> params = new HashMap<>();
			Account account = this.task.cache.accountCache.getAccountById(this.task.cache.accountId);
			params.put("email_type", account == null ? "Unknown" : account.getEmailAddrTail());
			if (this.pair == null) {
				PushStatistics.recordEventWithParams("load_contact_fail", params);
			} else {
				Set contactSet = (Set) this.pair.first;
				// A pair holding a null set reports a count of 0.
				int i = contactSet == null ? 0 : contactSet.size();
				params.put("data_count", "" + i);
				PushStatistics.recordTimedEvent("load_contact_time", params, System.currentTimeMillis() - this.startTime);
			}
		} catch (Throwable ignore) {
		}
	}
}
