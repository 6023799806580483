/*
 * Posted to the main-thread handler, so ImageLoadTask.deliverBitmap runs again on the main looper
 * with the stored bitmap.
 */
package app.imageload;

import android.graphics.Bitmap;

class DeliverBitmapRunnable implements Runnable {
    final ImageLoadTask task;
    final Bitmap bitmap;

    DeliverBitmapRunnable(ImageLoadTask task, Bitmap bitmap) {
        this.task = task;
        this.bitmap = bitmap;
    }

    @Override
    public void run() {
        task.deliverBitmap(bitmap);
    }
}
