/*
 * Holds the deleteMailSet arguments. When run, it posts DeliverSetUpdateRunnable to
 * AccountMailCache's uiHandler, so the deletion runs on that handler's thread.
 */
package account;

import java.util.Set;

class PostSetUpdateRunnable implements Runnable {

    final long id;
    final Set set;
    final AccountMailCache owner;

    PostSetUpdateRunnable(AccountMailCache owner,long id , Set set){
        this.owner = owner;
        this.id = id;
        this.set = set;
    }

    @Override
    public void run() {
        owner.uiHandler.post(new DeliverSetUpdateRunnable(this));
    }
}
