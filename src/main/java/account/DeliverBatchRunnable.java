/*
 * Runs on AccountMailCache's uiHandler and passes the id, set and other value captured by
 * PostBatchRunnable to moveMails.
 */
package account;

class DeliverBatchRunnable implements Runnable {

    final PostBatchRunnable runnable;

    DeliverBatchRunnable(PostBatchRunnable runnable){
        this.runnable = runnable;
    }

    @Override
    public void run() {
        runnable.owner.moveMails(runnable.id,runnable.set, runnable.other);
    }
}
