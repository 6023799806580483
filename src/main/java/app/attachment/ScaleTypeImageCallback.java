/*
 * Shows a large attachment picture in the ImageView passed as tag. Errors and memory misses show a
 * themed placeholder stretched with FIT_XY. A loaded bitmap uses the scale type given at
 * construction and the theme's disabled alpha.
 */
package app.attachment;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.syvafen.mail.R;

import java.net.URI;

import app.imageload.ImageLoadOptions;
import app.imageload.LoadCallback;
import app.theme.ThemeManager;

class ScaleTypeImageCallback implements LoadCallback {
    private final ImageView.ScaleType _scaleType;

    ScaleTypeImageCallback(ImageView.ScaleType scaletype) {
        _scaleType = scaletype;
    }
    

    /**
     * The tag must be an ImageView; each callback casts it without a check.
     */
    public void onError(Object tag, int errorId, URI url, ImageLoadOptions option) {
        ImageView image = (ImageView) tag;
        image.setScaleType(ImageView.ScaleType.FIT_XY);
        image.setImageDrawable(ThemeManager.getInstance().getDrawable(R.drawable.listitem_mail_detail_expanded_attachment_large_pic_mode_error_image_theme_l));
    }

    public void onLoaded(Object tag, Bitmap bitmap, URI url, ImageLoadOptions option) {
        ImageView image = (ImageView) tag;
        image.setAlpha(ThemeManager.getInstance().getDisabledAlpha());
        image.setScaleType(_scaleType);
        image.setImageBitmap(bitmap);
    }

    public void onMemoryMiss(Object tag, URI url, ImageLoadOptions option) {
        ImageView image = (ImageView) tag;
        image.setScaleType(ImageView.ScaleType.FIT_XY);
        image.setImageDrawable(ThemeManager.getInstance().getDrawable(R.drawable.listitem_mail_detail_expanded_attachment_large_pic_mode_default_image_theme_l));
    }

    /**
     * Nothing changes when a load starts, so the previous image stays until a result arrives.
     */
    public void onLoadStart(Object tag, URI url, ImageLoadOptions option) {
    }
}
