/*
 * Loads every account from the database, indexes the accounts by account id in a sparse array and
 * posts that array to the loader's handler as message 1.
 */
package account;

import android.util.LongSparseArray;
import app.mail.model.Account;

import java.util.Iterator;
import java.util.List;

class LoadAccountsFromDbTask implements Runnable {
    final AccountManager loader;

    public void run() {
        LongSparseArray<Account> cache = null;
        try {
            List<Account> accounts = AccountManager.loadAccountsFromDb();
            // The array is created only after the load returns, so a failure inside the load sends
            // null.
            cache = new LongSparseArray<Account>();
            Iterator<Account> it = accounts.iterator();
            while (it.hasNext()) {
                Account account = it.next();
                // If two accounts share an id, the later one replaces the earlier.
                cache.put(account.getAccountId(), account);
            }
        } catch (Throwable e) {
            // On failure the cache collected so far (or null) is still reported.
        }
        this.loader.handler.sendMessage(this.loader.handler.obtainMessage(1, cache));
    }

    LoadAccountsFromDbTask(AccountManager loader) {
        this.loader = loader;
    }
}
