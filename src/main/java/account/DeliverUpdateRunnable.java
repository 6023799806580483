/*
 * Runs on AccountMailCache's uiHandler and passes the timestamp and value captured by
 * PostUpdateRunnable to deleteMail.
 */
package account;

class DeliverUpdateRunnable implements  Runnable{

    final PostUpdateRunnable runnable;

    DeliverUpdateRunnable(PostUpdateRunnable runnable){
        this.runnable = runnable;
    }

    @Override
    public void run() {
        runnable.owner.deleteMail(runnable.timestamp, runnable.value);
    }
}
