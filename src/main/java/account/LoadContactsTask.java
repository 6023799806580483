/*
 * Reads the account's stored contacts and keys them by contactKey, so addresses differing only in
 * case collapse to one entry, the later row winning. The map goes to the handler as message 1,
 * which installs it and marks the cache loaded.
 */
package account;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import app.mail.model.EmailContact;

class LoadContactsTask implements Runnable {
	final ContactCache cache;

	LoadContactsTask(ContactCache cache) {
		this.cache = cache;
	}

	@Override
	public void run() {
		// Stays null if queryContacts throws, and the handler then keeps its existing map.
		Object contactMap = null;
		Throwable t = null;
		try {
			List<EmailContact> contacts = ContactCache.queryContacts(this.cache.accountId);
			contactMap = new HashMap();
			if (contacts != null) {
				Iterator<EmailContact> i = contacts.iterator();
				while (i.hasNext()) {
					EmailContact contact = i.next();
					if (contact != null) {
						((Map) contactMap).put(ContactCache.contactKey(contact), contact);
					}
				}
			}
		} catch (Throwable ignore) {
			t = ignore;
		}
		cache.handler.sendMessage(cache.handler.obtainMessage(1, contactMap));
	}
}
