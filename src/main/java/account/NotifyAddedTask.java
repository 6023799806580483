/*
 * Delivers one batched onAdded to each ContactAddedListener; iterating a copy lets listeners
 * unregister during the callback.
 */
package account;

import java.util.ArrayList;
import java.util.Iterator;

class NotifyAddedTask implements Runnable {
	final ContactCache cache;

	NotifyAddedTask(ContactCache cache) {
		this.cache = cache;
	}

	@Override
	public void run() {
		// Cleared first so notifyContactsAdded calls made during the callbacks post a new task.
		this.cache.notifyListenersPending = false;

		Iterator<ContactAddedListener> iterator = new ArrayList(this.cache.contactListeners).iterator();
		while (iterator.hasNext()) {
			ContactAddedListener listener = iterator.next();
			listener.onAdded(this.cache.accountId);
		}
	}
}
