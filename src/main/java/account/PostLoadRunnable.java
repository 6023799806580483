package account;

import app.mail.model.Account;

/**
 * When run, it passes its stored account to the account manager's static dispatch method.
 */
class PostLoadRunnable implements Runnable {
    final AccountManager loader;

    final Account folder;

    public void run() {
        AccountManager.dispatchAccount(this.folder);
    }

    PostLoadRunnable(AccountManager loader, Account folder) {
        this.loader = loader;
        this.folder = folder;
    }
}
