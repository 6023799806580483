package account;

import app.mail.model.Account;

class MessageUpdatedNotifier implements Runnable {

    final AccountManager owner;

    final Account message;

    MessageUpdatedNotifier(AccountManager a_, Account a_1) {
        owner = a_;
        message = a_1;
    }

    /**
     * Hands the updated message to the shared static listener notification.
     */
    @Override
    public void run() {
        AccountManager.notifyMessageListeners(message);
    }
}
