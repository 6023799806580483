/*
 * Loads thumbnails for ImageViews on a thread pool by running one ThumbnailTask per request.
 * loadThumbnail hands back a placeholder bitmap at once, and the real bitmap arrives later through
 * the ThumbnailCallback. The task is recorded against its view in pendingTasks, so work for one
 * view or for every view can be cancelled; a finished task removes its own entry.
 */
package im.lightmail.simple.ui.view.FilePicker;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Performs background loading of thumbnail images.
 */
class ThumbnailLoader {

    /**
     * A second load for the same view replaces the map entry, so only the newest task can be
     * cancelled through it.
     */
    final Map<ImageView, AsyncTask<Void, Void, Bitmap>> pendingTasks;
    final ThumbnailManager manager;
    private Context context;
    private ThreadPoolExecutor executor;
    Bitmap defaultThumbnail;

    public ThumbnailLoader(ThumbnailManager manager, Context context) {
        this.manager = manager;
        this.pendingTasks = Collections.synchronizedMap(new HashMap<ImageView, AsyncTask<Void, Void, Bitmap>>());
        this.context = context;

        // Reads the placeholder from a theme attribute, falling back to fp_default_image when the
        // theme does not set one.
        int[] attrs = {com.syvafen.mail.R.attr.fp_img_def_drawable};
        Resources.Theme theme = context.getTheme();
        TypedArray typedArray = theme.obtainStyledAttributes(attrs);
        int resId = typedArray.getResourceId(0, com.syvafen.mail.R.drawable.fp_default_image);
        defaultThumbnail = BitmapFactory.decodeResource(this.context.getResources(), resId);
        typedArray.recycle();

        // Keeps 3 core threads; because the LinkedBlockingQueue is unbounded, extra tasks wait in
        // the queue rather than growing the pool toward 8.
        executor = new ThreadPoolExecutor(3, 8, 5, TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>());
    }

    public void cancelAll() {
        for (AsyncTask<Void, Void, Bitmap> task : pendingTasks.values()) {
            // cancel(true) also interrupts a task that is already running.
            task.cancel(true);
        }
        pendingTasks.clear();
    }

    public void shutdown() {
        cancelAll();
        executor.shutdownNow();
    }

    public void cancelFor(ImageView view) {
        AsyncTask<Void, Void, Bitmap> task = pendingTasks.get(view);
        if (task != null) {
            ThumbnailManager.cancelTask(task);
            pendingTasks.remove(view);
        }
    }

    public Bitmap loadThumbnail(ImageView view, String path, int size, ThumbnailCallback callback) {
        // A non-positive size or a null path starts no work and returns null instead of the
        // placeholder.
        if (size <= 0 || path == null) {
            return null;
        }

        AsyncTask<Void, Void, Bitmap> task = new ThumbnailTask(this, view,
                path, callback, size);
        pendingTasks.put(view, task);
        task.executeOnExecutor(executor, new Void[0]);

        return defaultThumbnail;
    }
}
