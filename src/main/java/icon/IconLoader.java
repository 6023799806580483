package icon;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.ViewGroup;
import android.widget.ImageView;

import app.filebrowser.FileUtils;
import app.imageload.CropMode;
import app.imageload.ImageLoadOptions;
import app.imageload.ImageLoader;
import app.imageload.ImageSize;
import app.imageload.LoadCallback;
import app.imageload.LoadSource;

import java.net.URI;
import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * Loads thumbnails of file:// images into ImageViews through the shared ImageLoader. A view shows
 * the default image until its thumbnail arrives.
 */
public class IconLoader {
    private static final int DEFAULT_SIZE_DP = 48;

    private final Context context;
    private final int defaultResId;
    private final Set<ImageView> targets = Collections.newSetFromMap(new WeakHashMap<ImageView, Boolean>());
    private final LoadCallback callback = new LoadCallback() {
        @Override
        public void onLoadStart(Object target, URI imageUri, ImageLoadOptions options) {
        }

        @Override
        public void onLoaded(Object target, Bitmap bitmap, URI imageUri, ImageLoadOptions options) {
            if (target instanceof ImageView && bitmap != null) {
                ((ImageView) target).setImageBitmap(bitmap);
            }
        }

        @Override
        public void onError(Object target, int errorCode, URI imageUri, ImageLoadOptions options) {
        }

        @Override
        public void onMemoryMiss(Object target, URI imageUri, ImageLoadOptions options) {
        }
    };

    /**
     * defaultResId is the image shown while loading; -1 for none.
     */
    public IconLoader(Context context, int defaultResId) {
        this.context = context;
        this.defaultResId = defaultResId;
    }

    /**
     * Loads the image at uri (a file:// URI) into view, cropped to the view's size. With
     * memoryOnly set, only an already cached thumbnail is shown.
     */
    public void loadImage(String uri, ImageView view, boolean memoryOnly) {
        if (defaultResId > 0) {
            view.setImageResource(defaultResId);
        }
        ImageLoadOptions options = new ImageLoadOptions(targetSize(view), CropMode.CENTER,
                memoryOnly ? LoadSource.MEM : LoadSource.MEM_OR_IO);
        targets.add(view);
        ImageLoader.getInstance().load(view, URI.create(uri), options, callback);
    }

    /**
     * Cancels every load started here.
     */
    public void release() {
        ImageLoader loader = ImageLoader.getInstance();
        for (ImageView view : targets.toArray(new ImageView[0])) {
            loader.cancel(view);
        }
        targets.clear();
    }

    private ImageSize targetSize(ImageView view) {
        int fallback = FileUtils.dpToPx(context, DEFAULT_SIZE_DP);
        int width = view.getWidth();
        int height = view.getHeight();
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (width <= 0 && params != null) {
            width = params.width;
        }
        if (height <= 0 && params != null) {
            height = params.height;
        }
        return new ImageSize(width > 0 ? width : fallback, height > 0 ? height : fallback);
    }
}
