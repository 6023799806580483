/*
 * One-shot listener: the first account event unregisters it and then flushes the owning cache's
 * queue, so later events do not flush again.
 */
package app.attachment2;

import account.AccountMailCache;
import account.IdCallback;

class NetworkRetryCallback implements IdCallback {

    final NetworkRetryTask parent;
    final AccountMailCache monitor;

    NetworkRetryCallback(NetworkRetryTask parent, AccountMailCache monitor) {
        this.parent = parent;
        this.monitor = monitor;
    }

    @Override
    public void onAccountEvent(long event) {
        this.monitor.removeMailChangeListener(this);
        this.parent.owner.flushQueue();
    }
}
