/*
 * Delivers one batched onAccountChanged to each AccountListener; iterating a copy lets listeners
 * unregister during the callback.
 */
package account;

import java.util.ArrayList;
import java.util.Iterator;

class NotifyChangedTask implements Runnable {
	final ContactCache cache;

	NotifyChangedTask(ContactCache cache) {
		this.cache = cache;
	}

	@Override
	public void run() {
		// Cleared first so notifyContactsChanged calls made during the callbacks post a new task.
		this.cache.notifyChangedPending = false;
		Iterator<AccountListener> iterator = new ArrayList<>(this.cache.accountListeners).iterator();
		while (iterator.hasNext()) {
			AccountListener accountListener = iterator.next();
			accountListener.onAccountChanged(this.cache.accountId);
		}
	}
}
