/*
 * Receives thumbnail-load events for attachment rows and updates the ImageView passed as the
 * load's object. A loaded bitmap is shown dimmed to the theme's disabled alpha, a memory miss
 * shows the not-yet-available image icon, and an error falls back to the available-image icon.
 * Load start changes nothing.
 */
package app.attachment;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.syvafen.mail.R;

import app.imageload.ImageLoadOptions;
import app.imageload.LoadCallback;
import app.theme.ThemeManager;

import java.net.URI;

class AttachmentImageCallback implements LoadCallback {

    /**
     * Source of the theme resources used for the fallback icons in onError and onMemoryMiss.
     */
    final AttachmentListModeAdapter adapter;

    AttachmentImageCallback(AttachmentListModeAdapter adapter) {
        super();
        this.adapter = adapter;
    }

    @Override
    public void onLoadStart(Object o, URI uri, ImageLoadOptions imageLoadOptions) {
    }

    @Override
    public void onLoaded(Object o, Bitmap bitmap, URI uri,
                         ImageLoadOptions imageLoadOptions) {
        ImageView view = (ImageView) o;
        // The dimming sticks to the view, which is why the adapter resets alpha to 1.0 before
        // rebinding a row.
        view.setAlpha(ThemeManager.getInstance().getDisabledAlpha());
        view.setImageBitmap(bitmap);
    }

    @Override
    public void onError(Object o, int i, URI uri, ImageLoadOptions imageLoadOptions) {
        ImageView view = (ImageView) o;
        view.setImageDrawable(adapter.themeResources.getDrawable(
                R.drawable.attachment_icon_small_exist_image_theme_l));
    }

    @Override
    public void onMemoryMiss(Object o, URI uri, ImageLoadOptions imageLoadOptions) {
        ImageView view = (ImageView) o;
        view.setImageDrawable(adapter.themeResources.getDrawable(
                R.drawable.attachment_icon_small_nonexist_image_theme_l));
    }
}
