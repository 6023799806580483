/*
 * Background task that prepares upright copies of the viewer's images, starting at the current
 * index and alternating outward. For each image, cacheRotatedImage writes a rotated PNG when the
 * EXIF data calls for one. The source-to-result path pair is stored in activity.cachedPaths and
 * published, and the UI thread hands it to every page in pageViews. Finishing clears
 * activity.cacheTask. Cancelling deletes the written copies unless tempMode is set, which lets
 * ViewPagerActivity.onDestroy hand cleanup to a task that is still running.
 */
package im.lightmail.lightmailcommoncomponents.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.AsyncTask;

import app.exif.ExifUtils;
import app.filebrowser.FileUtils;
import app.picpreview.PicturePageFragment;

import java.io.File;
import java.io.FileOutputStream;

class ImageCacheTask extends AsyncTask<Void, String[], Void> {
    final ViewPagerActivity activity;

    ImageCacheTask(ViewPagerActivity activity) {
        this.activity = activity;
    }

    // Writes a copy of the image rotated by its EXIF matrix as PNG;
    // returns the source file when no rotation is needed or on failure.
    private File cacheRotatedImage(File src) {
        Matrix matrix = ExifUtils.getRotationMatrix(src);

        // Without an EXIF rotation matrix the source file is displayed as is.
        if (matrix != null) {
            File dst = null;
            Bitmap bitmap = null;
            FileOutputStream fos = null;
            try {
                // In tempMode the copy has a fixed path derived from the source, so an earlier
                // copy is reused and kept. Otherwise a fresh temp file is created each time.
                if (activity.tempMode) {
                    dst = new File(FileUtils.getRotatePath(src));
                    if (dst.exists()) {
                        return dst;
                    }
                } else {
                    String tempPath = FileUtils.getTempDir(activity);
                    dst = File.createTempFile("ViewPagerActivity", ".png", new File(tempPath));
                }

                // These options set the starting inSampleSize. Each out-of-memory error doubles
                // it, for example 2, then 4, then 8, until decoding and rotating both fit.
                BitmapFactory.Options opts = ExifUtils.decodeSampledOptions(src, 1280);

                while (true) {
                    Bitmap onceBt = null;
                    Bitmap rotBt = null;
                    try {
                        onceBt = BitmapFactory.decodeFile(src.getPath(), opts);

                        // An image that cannot be decoded gets no copy: the empty destination is
                        // removed and the source is used instead.
                        if (onceBt == null) {
                            dst.delete();
                            return src;
                        }

                        // bitmap tracks whichever bitmap the finally block must recycle.
                        bitmap = onceBt;

                        rotBt = Bitmap.createBitmap(onceBt, 0, 0, onceBt.getWidth(), onceBt.getHeight(), matrix, true);

                        // createBitmap can return the same instance when the matrix changes
                        // nothing, so the decoded bitmap is recycled only when a new one was made.
                        if (onceBt != rotBt) {
                            onceBt.recycle();
                        }
                    } catch (OutOfMemoryError e) {
                        // Retry with a smaller sample size
                        opts.inSampleSize *= 2;

                        if (rotBt != null && !rotBt.isRecycled()) {
                            rotBt.recycle();
                            rotBt = null;
                        }

                        if (onceBt != null && !onceBt.isRecycled()) {
                            onceBt.recycle();
                            onceBt = null;
                        }
                        continue;
                    }

                    if (rotBt == null) {
                        return src;
                    }

                    bitmap = rotBt;

                    fos = new FileOutputStream(dst);
                    // PNG is lossless, so the quality value of 100 does not change the output.
                    rotBt.compress(Bitmap.CompressFormat.PNG, 100, fos);

                    return dst;
                }
            } catch (Exception e) {
                // Any other failure removes the partial copy so a half-written file is never
                // mapped, and the original is shown instead.
                if (dst != null && dst.exists()) {
                    dst.delete();
                    dst = null;
                }

                return src;
            } finally {
                // This runs on every return path, releasing the bitmap's memory once it has been
                // written or abandoned.
                if (bitmap != null && !bitmap.isRecycled()) {
                    bitmap.recycle();
                    bitmap = null;
                }

                if (fos != null) {
                    FileUtils.closeQuietly(fos);
                }
            }
        }

        return src;
    }

    @Override
    protected Void doInBackground(Void... unused) {
        // The walk moves outward from the current image. For example, currentIndex 2 of 5 images
        // visits 2, 3, 1, 4, 0, so the images nearest the user are ready first.
        int prevIdx = activity.currentIndex;
        int nextIdx = activity.currentIndex + 1;

        while (prevIdx >= 0 || nextIdx < activity.uris.size()) {
            // Cancellation is only checked between images; cancel(false) from onDestroy does not
            // stop a conversion that is already running.
            if (isCancelled()) {
                break;
            }

            if (prevIdx >= 0) {
                File src = new File(activity.uris.get(prevIdx).getPath());
                File dst = cacheRotatedImage(src);

                // Every image gets an entry, mapping its path to itself when no copy was made.
                // deleteCachedFiles relies on that equality to skip originals.
                activity.cachedPaths.put(src.getAbsolutePath(), dst.getAbsolutePath());

                publishProgress(new String[] { src.getAbsolutePath(), dst.getAbsolutePath() });
            }

            if (isCancelled()) {
                break;
            }

            if (nextIdx < activity.uris.size()) {
                File src = new File(activity.uris.get(nextIdx).getPath());
                File dst = cacheRotatedImage(src);

                activity.cachedPaths.put(src.getAbsolutePath(), dst.getAbsolutePath());

                publishProgress(new String[] { src.getAbsolutePath(), dst.getAbsolutePath() });
            }

            prevIdx -= 1;
            nextIdx += 1;
        }

        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        // Clearing the field tells onDestroy the task is over, so onDestroy deletes the cached
        // files itself.
        activity.cacheTask = null;
    }

    @Override
    protected void onProgressUpdate(String[]... values) {
        // Pages receive updates only while the task is live. values[0] is the single source/result
        // pair from one publishProgress call.
        if (!isCancelled()) {
            for (PicturePageFragment page : activity.pageViews.values()) {
                page.onPicturePath(values[0][0], values[0][1]);
            }
        }
    }

    @Override
    protected void onCancelled(Void result) {
        // onCancelled runs after doInBackground has returned, so deletion happens only once no
        // more copies are being written.
        if (activity.tempMode == false) {
            activity.deleteCachedFiles();
        }
    }
}
