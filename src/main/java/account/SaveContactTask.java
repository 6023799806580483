/*
 * Writes one merged contact to the database using replace, so a row conflicting on a table
 * constraint is replaced.
 */
package account;

import app.mail.model.EmailContact;

class SaveContactTask implements Runnable {
	final PutContactLoader putContactLoader;
	final EmailContact contact;

	SaveContactTask(PutContactLoader putContactLoader, EmailContact contact) {
		this.putContactLoader = putContactLoader;
		this.contact = contact;
	}

	@Override
	public void run() {
		ContactCache.saveContact(this.putContactLoader.cache.accountId, this.contact);
	}
}
