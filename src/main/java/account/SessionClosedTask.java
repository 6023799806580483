/*
 * Runnable that deletes the account with the stored uid by calling the static
 * AccountManager.deleteAccountFromDb.
 */
package account;

class SessionClosedTask implements Runnable {

    final AccountManager owner;

    final long uid;

    SessionClosedTask(AccountManager a_, long l) {
        owner = a_;
        uid = l;
    }

    @Override
    public void run() {
        AccountManager.deleteAccountFromDb(uid);
    }
}
