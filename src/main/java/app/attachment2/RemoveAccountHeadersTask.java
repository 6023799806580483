/*
 * Background step of MsgIdHeaderCache.removeAccount that deletes every stored header row for the
 * account.
 */
package app.attachment2;

final class RemoveAccountHeadersTask implements Runnable {
    final long accountId;

    RemoveAccountHeadersTask(long accountId) {
        this.accountId = accountId;
    }

    @Override
    public void run() {
        MsgIdHeaderCache.deleteAccount(accountId);
    }
}
