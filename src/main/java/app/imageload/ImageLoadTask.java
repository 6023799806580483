/*
 * One image request for a target, built and registered by ImageLoader.load. execute runs on the
 * main thread and answers from the memory cache. It fails at once for URIs that failed before, or
 * when only the cache may be used; otherwise it schedules run through ThreadPools. run lets only
 * one task per URI decode at a time, using loadingUris under imageLoader.lock, decodes file URIs
 * with ImageDecoder and caches the result under key. Deliveries move to the main thread via
 * mainHandler and are dropped if the target is gone or targetTasks now maps it to another task.
 */
package app.imageload;

import android.graphics.Bitmap;
import android.os.Looper;

import com.syvafen.mail.util.PushStatistics;
import com.syvafen.mail.util.ThreadPools;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.URI;
import java.util.concurrent.TimeUnit;

public class ImageLoadTask implements Runnable {
    public final ImageLoader imageLoader;
    /**
     * Held weakly so that a pending load doesn't keep the target alive; a collected target makes
     * execute return and deliveries drop silently.
     */
    public final WeakReference<Object> target;
    public final URI imageUri;
    public final ImageLoadOptions options;
    public final LoadCallback callback;
    public final String key;

    public ImageLoadTask(ImageLoader imageLoader, Object target, URI imageUri, ImageLoadOptions options, LoadCallback callback) {
        if (target == null) {
            throw new IllegalArgumentException("target is illegal!");
        }
        if (imageUri == null) {
            throw new IllegalArgumentException("imageUri is illegal!");
        }
        if (options == null) {
            throw new IllegalArgumentException("imageLoadOptions is illegal!");
        }
        if (callback == null) {
            throw new IllegalArgumentException("imageLoadCallback is illegal!");
        }

        this.imageLoader = imageLoader;
        this.target = new WeakReference<Object>(target);
        this.imageUri = imageUri;
        this.options = options;
        this.callback = callback;
        // The key combines URI, requested size and crop mode, for example
        // file:/a.jpg_100x100_CENTER, so each size and crop of one image is cached separately.
        this.key = String.format("%s_%dx%d_%s", this.imageUri.toString(), options.imageSize.width, options.imageSize.height, options.cropMode.name());
    }

    public void execute() {
        // onLoadStart and cache-hit callbacks are called directly from here, so the main-thread
        // rule is enforced with IllegalAccessError.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalAccessError("call start from the ui thread");
        }

        Object target = getTarget();
        if (target == null) {
            return;
        }
        callback.onLoadStart(target, imageUri, options);

        // Error codes: 1 for undecodable or previously failed, 2 for IOException, 3 for a non-file
        // scheme or RuntimeException, 4 for OutOfMemoryError, and 5 for a cache miss under
        // LoadSource.MEM. A recycled cached bitmap counts as a miss.
        Bitmap bitmap = imageLoader.memoryCache.get(this.key);
        if (bitmap != null && !bitmap.isRecycled()) {
            deliverBitmap(bitmap);
        } else if (imageLoader.failedUris.contains(imageUri)) {
            deliverError(1);
        } else if (options.loadSource == LoadSource.MEM_OR_IO) {
            callback.onMemoryMiss(target, imageUri, options);
            ThreadPools.scheduleNow(this);
        } else {
            deliverError(5);
        }
    }

    @Override
    public void run() {
        synchronized (imageLoader.lock) {
            // Another task is decoding this URI. Retrying after 500 ms lets this task find that
            // task's cached bitmap, when their keys match, instead of decoding twice.
            if (imageLoader.loadingUris.contains(imageUri)) {
                ThreadPools.schedule(this, 500L, TimeUnit.MILLISECONDS);
                return;
            } else {
                imageLoader.loadingUris.add(imageUri);
            }
        }

        try {
            // Checked again because a task that held the URI earlier may have cached the bitmap in
            // the meantime.
            Bitmap bitmap = imageLoader.memoryCache.get(key);
            if (bitmap == null || bitmap.isRecycled()) {
                if (imageUri.getScheme().equalsIgnoreCase("file")) {
                    File file = new File(imageUri);
                    ImageDecoder decoder = new ImageDecoder(options.imageSize, options.cropMode, file);
                    bitmap = decoder.decode();
                    assert bitmap != null;

                    imageLoader.memoryCache.put(key, bitmap);

                    deliverBitmap(bitmap);
                } else {
                    deliverError(3);
                }
            } else {
                deliverBitmap(bitmap);
            }
        } catch (DecodeException e) {
            // The URI is remembered in failedUris, so later execute calls for it fail with code 1
            // without decoding, whatever size is requested.
            imageLoader.failedUris.add(imageUri);
            deliverError(1);
        } catch (IOException e) {
            deliverError(2);
        } catch (OutOfMemoryError e) {
            // Every cached bitmap is evicted to free memory before the failure is reported.
            imageLoader.clearCache();
            deliverError(4);
        } catch (RuntimeException e) {
            deliverError(3);
        } finally {
            // Released in finally so that a failed decode never leaves the URI blocked for
            // rescheduled tasks.
            synchronized (imageLoader.lock) {
                imageLoader.loadingUris.remove(imageUri);
            }
        }
    }

    void deliverBitmap(Bitmap bitmap) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            // Off the main thread the call is reposted, and the runnable re-enters this method on
            // the main looper.
            imageLoader.mainHandler.post(new DeliverBitmapRunnable(this, bitmap));
        } else {
            Object target = getTarget();
            // Dropped when the target was collected, or when ImageLoader.load or cancel replaced
            // or removed this task's mapping.
            if (isStale()) {
                return;
            }
            assert target != null;
            // Removing the mapping ends the request, so any further delivery for this task is
            // judged stale.
            imageLoader.targetTasks.remove(target);
            callback.onLoaded(target, bitmap, imageUri, options);
        }
    }

    void deliverError(int errorCode) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            imageLoader.mainHandler.post(new DeliverErrorRunnable(this, errorCode));
        } else {
            Object target = getTarget();
            if (isStale()) {
                return;
            }
            assert target != null;
            imageLoader.targetTasks.remove(target);

            PushStatistics.recordEvent("image_loader_load_fail");
            callback.onError(target, errorCode, imageUri, options);
        }
    }

    private boolean isStale() {
        Object target = getTarget();
        if (target == null) {
            return true;
        }

        ImageLoadTask task = imageLoader.targetTasks.get(target);
        return task != this;
    }

    private Object getTarget() {
        return target.get();
    }

    @Override
    public String toString() {
        return "ImageLoadTask: " + key;
    }
}
