package account;

import app.mail.model.Account;

/**
 * Told when an item changes; the item is passed as an Account.
 */
public interface MessageListener2 {

	void onMessageUpdated(Account a_);
}
