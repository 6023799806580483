/*
 * Loads the account's maps from the database and posts them to the handler as message 5. If
 * loading throws, a null result is posted, and the handler still marks the cache ready.
 */
package app.attachment2;

import android.util.Pair;

class InitLoadTask implements Runnable {

    final MailContentCache owner;

    InitLoadTask(MailContentCache owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        Throwable error = null;
        Pair result = null;
        try {
            result = MailContentCache.loadAccountFromDb(this.owner.accountId);
        } catch (Throwable exception) {
            error = exception;
        }

        this.owner.handler.sendMessage(this.owner.handler.obtainMessage(5, result));
    }
}
