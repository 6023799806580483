/*
 * LRU memory cache of decoded bitmaps keyed by ImageLoadTask keys. Each entry is measured by its
 * byte count, so maxSize is a byte budget.
 */
package app.imageload;

import android.graphics.Bitmap;
import android.util.LruCache;

class BitmapCache extends LruCache<String, Bitmap> {
    final ImageLoader loader;

    BitmapCache(ImageLoader loader, int maxSize) {
        super(maxSize);
        this.loader = loader;
    }

    @Override
    protected int sizeOf(String key, Bitmap value) {
        return sizeOfBitmap(key, value);
    }

    protected int sizeOfBitmap(String key, Bitmap value) {
        return value.getByteCount();
    }
}
