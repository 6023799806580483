package im.lightmail.simple.ui.view.FilePicker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.AsyncTask;
import android.util.LruCache;
import android.widget.ImageView;

import java.io.File;

import app.exif.ExifUtils;

/**
 * Loads picker thumbnails into ImageViews: a memory cache in front of ThumbnailLoader, which
 * decodes on its own executor. A view shows the placeholder until its thumbnail arrives; a late
 * thumbnail is dropped when the view has meanwhile been bound to another path (its tag).
 */
public class ThumbnailManager {

    private static int cacheSize = (int) (Runtime.getRuntime().maxMemory() / 8);
    private static ThumbnailManager instance;

    private Context context;
    private ThumbnailLoader loader;
    private final LruCache<String, Bitmap> cache;

    private ThumbnailManager(Context context) {
        this.context = context;
        this.cache = new LruCache<String, Bitmap>(cacheSize) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                return value.getRowBytes() * value.getHeight();
            }
        };
    }

    /**
     * Size in bytes of the thumbnail cache of loaders made from now on.
     */
    public static void setCacheSize(int bytes) {
        cacheSize = bytes;
    }

    /**
     * The shared loader. After shutdown() a new one is made.
     */
    public static synchronized ThumbnailManager getInstance(Context context) {
        if (instance == null) {
            instance = new ThumbnailManager(context);
        }
        return instance;
    }

    /**
     * A loader of its own, not shared.
     */
    public static ThumbnailManager create(Context context) {
        return new ThumbnailManager(context);
    }

    public static void cancelTask(AsyncTask task) {
        if (task != null) {
            task.cancel(true);
        }
    }

    /**
     * Turns the bitmap upright by the EXIF orientation of the file at path. The source is
     * recycled when a new bitmap is made.
     */
    public static Bitmap correctOrientation(Bitmap bitmap, String path) {
        Matrix matrix = ExifUtils.getRotationMatrix(new File(path));
        if (bitmap == null || matrix == null) {
            return bitmap;
        }
        Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        if (rotated != bitmap) {
            bitmap.recycle();
        }
        return rotated;
    }

    /**
     * Scales the bitmap so that its longer side is max, keeping its aspect. The source is
     * recycled when a new bitmap is made.
     */
    public static Bitmap scaleDown(Bitmap bitmap, int max) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        float scale = (float) max / Math.max(width, height);
        int newWidth = Math.max(1, Math.round(width * scale));
        int newHeight = Math.max(1, Math.round(height * scale));
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, true);
        if (scaled != bitmap) {
            bitmap.recycle();
        }
        return scaled;
    }

    private synchronized ThumbnailLoader getLoader() {
        // The loader's executor cannot be restarted after shutdown, so a new one is made.
        if (loader == null) {
            loader = new ThumbnailLoader(this, context);
        }
        return loader;
    }

    /**
     * Shows the thumbnail of path in view, at most size pixels on its longer side, drawn at the
     * given alpha.
     */
    public void loadInto(final ImageView view, final String path, int size, float alpha) {
        view.setTag(path);
        view.setAlpha(alpha);

        ThumbnailLoader current = getLoader();
        current.cancelFor(view);

        Bitmap cached = path == null ? null : cache.get(path);
        if (cached != null && !cached.isRecycled()) {
            view.setImageBitmap(cached);
            return;
        }

        Bitmap placeholder = current.loadThumbnail(view, path, size, new ThumbnailCallback() {
            @Override
            public void onThumbnailLoaded(Bitmap bitmap, String filePath) {
                if (bitmap == null) {
                    return;
                }
                cache.put(filePath, bitmap);
                if (filePath.equals(view.getTag())) {
                    view.setImageBitmap(bitmap);
                }
            }
        });
        view.setImageBitmap(placeholder != null ? placeholder : current.defaultThumbnail);
    }

    public void load(ImageView view, String path, int size, float alpha) {
        loadInto(view, path, size, alpha);
    }

    public synchronized void cancelAll() {
        if (loader != null) {
            loader.cancelAll();
        }
    }

    /**
     * Stops all decoding. The shared loader is dropped, so the next getInstance makes a new one.
     */
    public void shutdown() {
        synchronized (this) {
            if (loader != null) {
                loader.shutdown();
                loader = null;
            }
        }
        synchronized (ThumbnailManager.class) {
            if (instance == this) {
                instance = null;
            }
        }
    }
}
