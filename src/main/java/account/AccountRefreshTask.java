package account;

import app.mail.model.Account;

/**
 * Calls the static AccountManager.refreshAccount with the given account.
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
		AccountManager.refreshAccount(account);
	}
}
