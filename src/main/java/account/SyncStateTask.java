/*
 * Defers the static AccountManager.dispatchAccount for one account until the runnable is executed;
 * run never uses the stored manager reference.
 */
package account;

import app.mail.model.Account;

class SyncStateTask implements Runnable
{
    final AccountManager owner;
    final Account state;

    /**
     * Wraps a call to AccountManager.dispatchAccount for one account.
     */
    SyncStateTask(AccountManager accountmanager, Account account)
    {
        owner = accountmanager;
        state = account;
    }

    @Override
    public void run()
    {
        AccountManager.dispatchAccount(state);
    }
}
