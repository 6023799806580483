/*
 * Background job that clears one account's folder push counts and folder rows through
 * FolderCache.deleteAccountFolders.
 */
package account;

final class DeleteAccountFoldersTask implements Runnable {
    final long accountId;

    DeleteAccountFoldersTask(long accountId) {
        this.accountId = accountId;
    }

    public void run() {
        FolderCache.deleteAccountFolders(this.accountId);
    }
}
