/*
 * Flushes the cache's queue at once when the account's AccountMailCache is ready; otherwise it
 * registers a NetworkRetryCallback that flushes on the next account event.
 */
package app.attachment2;

import account.AccountMailCache;

class NetworkRetryTask implements Runnable {

    final MailContentCache owner;

    NetworkRetryTask(MailContentCache owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        AccountMailCache cache = AccountMailCache.forAccount(this.owner.accountId);
        if (cache.isReady()) {
            this.owner.flushQueue();
        } else {
            cache.addMailChangeListener(new NetworkRetryCallback(this, cache));
        }
    }
}
