package account;

import app.mail.model.Account;

/**
 * Writes the given account row through the static AccountManager.dispatchAccount.
 */
class AccountRefreshTask implements Runnable {
	
	final Account account;
	final AccountManager owner;
	
	AccountRefreshTask(AccountManager owner, Account account) {
		this.owner = owner;
		this.account = account;
	}
	
	@Override
	public void run() {
		AccountManager.dispatchAccount(account);
	}
}
