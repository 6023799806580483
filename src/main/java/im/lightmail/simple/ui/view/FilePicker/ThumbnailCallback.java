package im.lightmail.simple.ui.view.FilePicker;

import android.graphics.Bitmap;

/**
 * Internal callback for async thumbnail delivery.
 */
interface ThumbnailCallback {
    /**
     * Called on the main thread with the decoded bitmap, possibly null, and its path.
     */
    void onThumbnailLoaded(Bitmap bitmap, String filePath);
}
