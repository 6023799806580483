/*
 * Carries the moveMails arguments. When run, it posts DeliverBatchRunnable to AccountMailCache's
 * uiHandler, so moveMails executes on that handler's thread.
 */
package account;

import java.util.Set;

class PostBatchRunnable implements  Runnable{

    final long id;
    final Set set;
    final long other;
    final AccountMailCache owner;

    PostBatchRunnable(AccountMailCache owner,long id ,Set set, long other){
        this.owner = owner;
        this.id = id;
        this.set = set;
        this.other = other;
    }

    @Override
    public void run() {
        owner.uiHandler.post(new DeliverBatchRunnable(this));
    }
}
