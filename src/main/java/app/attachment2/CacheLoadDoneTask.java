/*
 * Follow-up posted after a draft save finishes: it calls the owner's loadContent for the saved key
 * and the draft's sender.
 */
package app.attachment2;

class CacheLoadDoneTask implements Runnable {
    final CacheLoadTask task;

    CacheLoadDoneTask(CacheLoadTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        task.owner.loadContent(task.key, false, -1, task.data.sender);
    }
}
