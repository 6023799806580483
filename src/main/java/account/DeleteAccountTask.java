/*
 * Runnable, submitted by ContactCache.removeAccount, deleting all contact rows of the account.
 */
package account;

final class DeleteAccountTask implements Runnable {
	final long accountId;

	DeleteAccountTask(long accountId) {
		this.accountId = accountId;
	}

	@Override
	public void run() {
		ContactCache.deleteContacts(this.accountId);
	}
}
