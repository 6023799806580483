/*
 * Background step of UserContentCache.removeAccount: deletes the account's stored content rows and
 * its raw HTML files.
 */
package app.attachment2;

final class RemoveAccountContentTask implements Runnable {
    final long accountId;

    RemoveAccountContentTask(long accountId) {
        this.accountId = accountId;
    }

    @Override
    public void run() {
        UserContentCache.deleteAccount(accountId);
    }
}
