package account;

import app.mail.model.Account;

class MessageReceivedNotifier implements Runnable {

    final AccountManager owner;

    final Account message;

    MessageReceivedNotifier(AccountManager a_, Account a_1) {
        owner = a_;
        message = a_1;
    }

    /**
     * Hands the received message to the shared static listener notification.
     */
    @Override
    public void run() {
        AccountManager.notifyMessageListeners(message);
    }
}
