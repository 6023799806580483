/*
 * Inserts an account on a worker thread and posts the outcome to the loader's handler as message 2
 * with arg1 1001, carrying the request paired with the stored account.
 */
package account;

import android.util.Pair;

import app.mail.model.Account;
import app.mail.model.MutableAccount;

class LoadAccountTask implements Runnable {
    final AccountManager loader;

    final MutableAccount request;

    public void run() {
        Account loaded = null;
        try {
            loaded = AccountManager.insertAccount(request);
        } catch (Throwable e) {
            // Any failure, errors included, is reported as a null account, so the handler still
            // gets a reply for the request.
            loaded = null;
        }
        this.loader.handler.sendMessage(this.loader.handler.obtainMessage(2, 1001, 0,
            new Pair<MutableAccount, Account>(request, loaded)));
    }

    LoadAccountTask(AccountManager loader, MutableAccount request) {
        this.loader = loader;
        this.request = request;
    }
}
