package account;

import app.mail.model.Account;

class MessageDeletedNotifier implements Runnable {

    final AccountManager owner;

    final Account message;

    MessageDeletedNotifier(AccountManager a_, Account a_1) {
        owner = a_;
        message = a_1;
    }

    /**
     * Writes the changed account row through the static AccountManager.dispatchAccount.
     */
    @Override
    public void run() {
        AccountManager.dispatchAccount(message);
    }
}
