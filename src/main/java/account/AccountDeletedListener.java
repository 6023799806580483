package account;

import app.mail.model.Account;

/**
 * Told the account that was deleted (MessageRemovedNotifier, after AccountManager deletes it).
 */
public interface AccountDeletedListener {

	void onMessageUpdated(Account a_);
}
