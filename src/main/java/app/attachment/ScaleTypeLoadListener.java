/*
 * Image-load callback that finishes a grid thumbnail when the loader reports back. On success it
 * shows the bitmap with the scale type chosen at construction. On error it shows the broken-image
 * drawable, and on a memory-cache miss the not-downloaded placeholder, both with CENTER_CROP. The
 * loader passes the target view as an Object, which each method casts to ImageView.
 */
package app.attachment;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.syvafen.mail.R;

import app.imageload.ImageLoadOptions;
import app.imageload.LoadCallback;
import app.theme.ThemeManager;

import java.net.URI;

class ScaleTypeLoadListener implements LoadCallback {
    private final ImageView.ScaleType scaleType;

    ScaleTypeLoadListener(ImageView.ScaleType scaleType) {
        this.scaleType = scaleType;
    }

    @Override
    public void onLoadStart(Object o, URI uri, ImageLoadOptions imageLoadOptions) {
    }

    @Override
    public void onLoaded(Object o, Bitmap bitmap, URI uri, ImageLoadOptions imageLoadOptions) {
        ImageView imageView = (ImageView) o;
        // Loaded thumbnails take the theme's disabled alpha; bindAttachment resets alpha to 1
        // before each new load, so recycled views don't keep it.
        imageView.setAlpha(ThemeManager.getInstance().getDisabledAlpha());
        imageView.setScaleType(scaleType);
        imageView.setImageBitmap(bitmap);
    }

    @Override
    public void onError(Object o, int errorCode, URI uri, ImageLoadOptions imageLoadOptions) {
        ImageView imageView = (ImageView) o;
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageView.setImageDrawable(ThemeManager.getInstance().getDrawable(R.drawable.listitem_msg_compose_attachment_ic_image_destroyed_theme_l));
    }

    @Override
    public void onMemoryMiss(Object o, URI uri, ImageLoadOptions imageLoadOptions) {
        ImageView imageView = (ImageView) o;
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageView.setImageDrawable(ThemeManager.getInstance().getDrawable(R.drawable.listitem_msg_compose_attachment_ic_image_not_downloaded_theme_l));
    }
}
