/*
 * Forwards each identity set the server contact fetch reports to the cache handler as message 3,
 * where every identity is merged through putContact.
 */
package account;

import app.mail.model.EmailIdentity;
import app.mail.parser.FlagsListener;

import java.util.Set;

class DownloadContactsCallback implements FlagsListener {
	final DownloadContactsTask task;

	DownloadContactsCallback(DownloadContactsTask task) {
		this.task = task;
	}

	@Override
	public void onFlagsChanged(Set<EmailIdentity> userIdentities) {
		task.cache.handler.sendMessage(this.task.cache.handler.obtainMessage(3, userIdentities));
	}
}
