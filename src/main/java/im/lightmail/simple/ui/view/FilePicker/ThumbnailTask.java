/*
 * Decodes one file's thumbnail off the main thread, corrects its orientation and shrinks it to fit
 * maxSize. On the main thread it then hands the bitmap to the callback and removes its own entry
 * from the owner's pendingTasks. A cancelled AsyncTask skips onPostExecute, so a cancelled task
 * delivers nothing.
 */
package im.lightmail.simple.ui.view.FilePicker;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.widget.ImageView;

/**
 * AsyncTask for loading thumbnails.
 */
class ThumbnailTask extends AsyncTask<Void, Void, Bitmap> {

    final ThumbnailLoader owner;
    private ThumbnailCallback callback;
    private ImageView imageView;
    private String path = null;
    private int maxSize;

    ThumbnailTask(ThumbnailLoader owner, ImageView imageView,
                  String path, ThumbnailCallback callback, int size) {
        this.owner = owner;
        this.path = path;
        this.callback = callback;
        this.imageView = imageView;
        maxSize = size;
    }

    @Override
    protected Bitmap doInBackground(Void... params) {
        Bitmap thumbnail = decodeThumbnail();
        return thumbnail;
    }

    protected Bitmap decodeThumbnail() {
        Bitmap thumb = FilePickerUtils.loadThumbnail(path);
        if (thumb != null) {
            thumb = ThumbnailManager.correctOrientation(thumb, path);
            // Scales only when a side exceeds maxSize: with maxSize 200 a 400x300 image is scaled,
            // while a 150x120 image is kept as is.
            if (thumb.getHeight() > maxSize
                    || thumb.getWidth() > maxSize) {
                thumb = ThumbnailManager.scaleDown(thumb, maxSize);
            }
        }
        return thumb;
    }

    @Override
    protected void onPostExecute(Bitmap result) {
        deliverResult(result);
    }

    protected void deliverResult(final Bitmap bitmap) {
        // The callback can receive null when the file could not be decoded.
        callback.onThumbnailLoaded(bitmap, path);
        owner.pendingTasks.remove(imageView);
    }
}
