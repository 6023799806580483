/*
 * Holds the deleteMail arguments. When run, it posts DeliverUpdateRunnable to AccountMailCache's
 * uiHandler, so the deletion runs on that handler's thread.
 */
package account;

class PostUpdateRunnable implements Runnable {

    final long timestamp;
    final String value;
    final AccountMailCache owner;

    PostUpdateRunnable(AccountMailCache owner,long timestamp ,String value){
        this.owner = owner;
        this.timestamp = timestamp;
        this.value = value;
    }

    @Override
    public void run() {
        owner.uiHandler.post(new DeliverUpdateRunnable(this));
    }
}
