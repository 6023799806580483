/*
 * Runs on AccountMailCache's uiHandler and passes the id and set captured by PostSetUpdateRunnable
 * to deleteMailSet.
 */
package account;

class DeliverSetUpdateRunnable implements Runnable {

    final PostSetUpdateRunnable runnable;

    DeliverSetUpdateRunnable(PostSetUpdateRunnable runnable){
        this.runnable = runnable;
    }

    @Override
    public void run() {
        runnable.owner.deleteMailSet(runnable.id, runnable.set);
    }
}
