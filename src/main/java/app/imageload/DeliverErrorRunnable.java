/*
 * Carries an error code to the main thread, where running it calls ImageLoadTask.deliverError with
 * that code.
 */
package app.imageload;

class DeliverErrorRunnable implements Runnable {
    final ImageLoadTask task;
    final int errorCode;

    DeliverErrorRunnable(ImageLoadTask task, int errorCode) {
        this.task = task;
        this.errorCode = errorCode;
    }

    @Override
    public void run() {
        task.deliverError(errorCode);
    }
}
