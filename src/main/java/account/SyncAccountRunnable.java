/*
 * Calls the static AccountFolderSync.syncAccount for the account it was built with, on whatever
 * thread runs it.
 */
package account;

import app.mail.model.Account;

class SyncAccountRunnable implements  Runnable{

    final AccountFolderSync owner;
    final Account account;

    SyncAccountRunnable(AccountFolderSync owner, Account account){
        this.owner = owner;
        this.account = account;
    }

    @Override
    public void run() {
        AccountFolderSync.syncAccount(account);
    }
}
