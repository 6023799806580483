/*
 * Delivers one batched onRemoved to each ContactCacheRemovedListener; iterating a copy lets
 * listeners unregister during the callback.
 */
package account;

import java.util.ArrayList;
import java.util.Iterator;

class NotifyDoneTask implements Runnable {
	final ContactCache cache;

	NotifyDoneTask(ContactCache cache) {
		this.cache = cache;
	}

	@Override
	public void run() {
		// Cleared first so notifyLoadDone calls made during the callbacks post a new task.
		this.cache.notifyDonePending = false;

		Iterator<ContactCacheRemovedListener> iterator = new ArrayList(this.cache.searchListeners).iterator();
		while (iterator.hasNext()) {
			ContactCacheRemovedListener listener2 = iterator.next();
			listener2.onRemoved(this.cache.accountId);
		}
	}
}
