package app.imageload;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;

import com.syvafen.mail.application.LightMailApplication;

import java.net.URI;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * This ImageLoader is used to handle image loading task asychronously.
 * It maintains a <commen>Bitmap</commen> object cache.
 * <p>
 * To load an image, you just call method <commen>load</commen> and provide
 * the callback all you need. Remember, always call the <commen>load</commen>
 * method in the ui thread.
 * <p/>
 *
 * ImageLoader is a global singleton object. In the most cases, you may
 * want to keep only one active loading task for target. So the old one will
 * be canceled when a new task comes.
 * <p/>
 */

public final class ImageLoader {
    private static ImageLoader instance = null;

    /**
     * Holds each target's single current task. Weak keys keep targets collectable.
     */
    protected final Map<Object, ImageLoadTask> targetTasks;
    /**
     * Not synchronized itself, so every access must hold lock.
     */
    protected final Set<URI> loadingUris;
    protected final Object lock;
    protected final Set<URI> failedUris;
    protected final LruCache<String, Bitmap> memoryCache;
    protected final Handler mainHandler;

    public static synchronized ImageLoader getInstance() {
        if (instance == null) {
            instance = new ImageLoader();
        }
        return instance;
    }

    private ImageLoader() {
        targetTasks = Collections.synchronizedMap(new WeakKeyMap<Object, ImageLoadTask>());
        loadingUris = new HashSet<URI>();
        lock = new Object();
        failedUris = Collections.synchronizedSet(new HashSet<URI>());

        ActivityManager activityManager = (ActivityManager) LightMailApplication.getInstance().getSystemService(Context.ACTIVITY_SERVICE);
        // The cache budget is a sixth of the app memory class in bytes. Example: 64 MB gives
        // 11184810 bytes.
        int maxMemory = ((activityManager.getMemoryClass() * 1024 * 1024) / 6);
        memoryCache = new BitmapCache(this, maxMemory);
        mainHandler = new Handler(Looper.getMainLooper());
    }

    public void load(Object target, final URI imageUri, final ImageLoadOptions options, final LoadCallback callback) {
        // Replacing the previous task makes it stale, so it delivers nothing to this target.
        cancel(target);

        ImageLoadTask task = new ImageLoadTask(this, target, imageUri, options, callback);
        targetTasks.put(target, task);

        task.execute();
    }

    public void cancel(Object target) {
        targetTasks.remove(target);
    }

    public void clearCache() {
        memoryCache.evictAll();
    }
}
