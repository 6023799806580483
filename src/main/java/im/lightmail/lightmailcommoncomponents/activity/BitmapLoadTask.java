/*
 * Decodes an image file for PainterActivity in the background at a reduced sample size, applies
 * its EXIF rotation, and puts the result into the painter and preview views. onPreExecute measures
 * the target area and shows a cancellable dialog. decodeImage sets the activity's canvas size,
 * image size and sample size; the sample size is kept in activity.orientation. onBitmapLoaded or
 * onCancelled then clears activity.loadTask and closes the dialog. On failure or cancellation the
 * activity finishes with RESULT_CANCELED.
 */
package im.lightmail.lightmailcommoncomponents.activity;

import com.syvafen.mail.R;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.os.AsyncTask;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

import java.io.File;

import app.filebrowser.ToastUtils;
import app.exif.ExifUtils;
import im.lightmail.lightmailcommoncomponents.view.WaitDialog;

class BitmapLoadTask extends AsyncTask<String, Void, Bitmap[]> {
    private int viewWidth;
    private int viewHeight;
    private WaitDialog progressDialog;
    final PainterActivity activity;

    BitmapLoadTask(PainterActivity activity) {
        this.activity = activity;
    }

    @Override
    protected Bitmap[] doInBackground(String... params) {
        return decodeImage(params);
    }

    @Override
    protected void onPostExecute(Bitmap[] bitmaps) {
        onBitmapLoaded(bitmaps);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // The view may not be laid out yet and report 0. In that case the display size is used,
        // minus the top bar less the bottom bar; for example 1920 - (150 - 100) = 1870.
        viewWidth = activity.painterView.getWidth();
        viewHeight = activity.painterView.getHeight();

        if (viewWidth == 0 || viewHeight == 0) {
            DisplayMetrics dm = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getMetrics(dm);

            viewWidth = dm.widthPixels;
            viewHeight = dm.heightPixels;

            float topbarHeight = activity.getResources().getDimension(R.dimen.fo_painter_topbar_height)
                    - activity.getResources().getDimension(R.dimen.fo_painter_bottombar_height);
            viewHeight = (int) (viewHeight - topbarHeight);
        }

        progressDialog = new BitmapLoadDialog(this, activity);
        progressDialog.setPrompt(activity.getResources().getString(R.string.fo_painteractivity_loading_image));
        progressDialog.setPromptVisibility(View.GONE);
        progressDialog.clearBackground();
        progressDialog.setDismissable(true);
        progressDialog.show();
    }

    protected Bitmap[] decodeImage(String... params) {
        if (isCancelled() || params == null || params.length < 1)
            return null;
        String imgFilePath = params[0];
        Bitmap bitmap = null;
        try {
            if (imgFilePath != null) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                // A bounds-only pass reads the size without allocating pixels. A zero width or
                // height means the file could not be read as an image.
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(imgFilePath, options);
                if (options.outWidth == 0 || options.outHeight == 0) {
                    return null;
                }
                int orientation = ExifUtils.getOrientation(new File(imgFilePath));
                // These four EXIF orientations turn the image by 90 degrees, so width and height
                // are swapped to give the size as displayed.
                if (orientation == ExifInterface.ORIENTATION_ROTATE_90
                        || orientation == ExifInterface.ORIENTATION_ROTATE_270
                        || orientation == ExifInterface.ORIENTATION_TRANSPOSE
                        || orientation == ExifInterface.ORIENTATION_TRANSVERSE) {
                    activity.canvasWidth = options.outHeight;
                    activity.canvasHeight = options.outWidth;
                } else {
                    activity.canvasWidth = options.outWidth;
                    activity.canvasHeight = options.outHeight;
                }
                // The orientation field holds the sample size. It starts at the smaller of the two
                // whole-number ratios, with a floor of 1.
                activity.orientation = 1;
                // Integer division. For example, a 4000x3000 canvas in a 1080x1870 view gives 3
                // and 1, so the starting sample size is min(3, 1) = 1.
                int screenRatioW = activity.canvasWidth / viewWidth, screenRatioH = activity.canvasHeight / viewHeight;
                screenRatioW = Math.max(screenRatioW, 1);
                screenRatioH = Math.max(screenRatioH, 1);
                if (screenRatioW > 1 || screenRatioH > 1) {
                    activity.orientation = Math.min(screenRatioW, screenRatioH);
                }
                options.inSampleSize = activity.orientation;
                activity.imageWidth = activity.canvasWidth / options.inSampleSize;
                activity.imageHeight = activity.canvasHeight / options.inSampleSize;
                if (isCancelled())
                    return null;

                // The loop runs only when the sampled image is still larger than the view. It
                // raises the sample size until the pixel count is at most 1280*1280 = 1,638,400.
                // In the example: 4000x3000 at 1 is too big; at 2 it is 2000x1500 = 3,000,000,
                // still too big; at 3 it is 1333x1000, which fits.
                if (activity.imageWidth > viewWidth || activity.imageHeight > viewHeight) {
                    int REQUIRED_SIZE = (1280 * 1280);
                    while ((activity.imageWidth * activity.imageHeight) > REQUIRED_SIZE) {
                        activity.orientation++;
                        options.inSampleSize = activity.orientation;
                        activity.imageWidth = activity.canvasWidth / options.inSampleSize;
                        activity.imageHeight = activity.canvasHeight / options.inSampleSize;
                    }
                }

                // An odd sample size above 1 is raised by one to an even value; in the example 3
                // becomes 4, giving 1000x750.
                if (options.inSampleSize != 1) {
                    if (options.inSampleSize % 2 != 0) {
                        options.inSampleSize = ++activity.orientation;
                        activity.imageWidth = activity.canvasWidth / options.inSampleSize;
                        activity.imageHeight = activity.canvasHeight / options.inSampleSize;
                    }
                }
                Log.v("PainterActivity",
                        "Resample Image(" + activity.imageWidth + "," + activity.imageHeight + ")");
                options.inJustDecodeBounds = false;
                // The full decode uses the sample size chosen above; BitmapSaveTask later
                // re-decodes with the same value.
                options.inSampleSize = activity.orientation;
                bitmap = BitmapFactory.decodeFile(imgFilePath, options);
                if (bitmap == null) {
                    return null;
                }

                // bitmap旋转
                activity.imageMatrix = ExifUtils.getRotateMatrix(orientation);
                // A null matrix means no rotation is needed. BitmapSaveTask also reads imageMatrix
                // to choose between re-decoding the file and copying the preview.
                if (activity.imageMatrix != null) {
                    try {
                        Bitmap newBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), activity.imageMatrix, true);
                        // createBitmap can return the same instance. The source is recycled only
                        // when a new bitmap was made.
                        if (bitmap != newBitmap) {
                            bitmap.recycle();
                            bitmap = newBitmap;
                        }
                    } catch (Throwable t) {
                        // keep the unrotated bitmap
                    }
                }

                // If cancelled after decoding, the bitmap is recycled at once so its memory is not
                // held by a result nobody will use.
                if (isCancelled()) {
                    if (bitmap != null)
                        bitmap.recycle();
                    return null;
                }
                if (isCancelled()) {
                    if (bitmap != null)
                        bitmap.recycle();
                    return null;
                }
                return new Bitmap[]{bitmap};
            }
        } catch (Throwable e) {
            // an undecodable image yields no result
        }
        return null;
    }

    protected void onBitmapLoaded(Bitmap[] result) {
        // Runs on the UI thread. The task clears its own reference in the activity before anything
        // else.
        super.onPostExecute(result);
        try {
            if (activity.loadTask != null)
                activity.loadTask = null;
            // A null result, from an unreadable file or a decode failure, shows a toast and closes
            // the painter with RESULT_CANCELED.
            if (result == null) {
                ToastUtils.showTextRes(activity, R.string.fo_painteractivity_image_decodeerror,
                        activity.getResources().getDimensionPixelOffset(R.dimen.fo_top_bar_height), true);
                activity.setResult(Activity.RESULT_CANCELED);
                activity.finish();
            } else {
                activity.previewBitmap = result[0];
                activity.painterView.setBitmap(activity.previewBitmap);
                // Offset and size are read from painterView after setBitmap. They are used to lay
                // imageView exactly over the area where the bitmap is shown.
                activity.imageOffset = activity.painterView.getOffsetPoint();
                activity.imageSize = activity.painterView.getDisplaySize();
                FrameLayout.LayoutParams param = new FrameLayout.LayoutParams(activity.imageSize.x, activity.imageSize.y);
                param.leftMargin = activity.imageOffset.x;
                param.topMargin = activity.imageOffset.y;
                activity.imageView.setLayoutParams(param);
                activity.imageView.setImageBitmap(activity.previewBitmap);
            }
            // The dialog is closed and dropped on both success and failure, so a second call does
            // nothing.
            if (progressDialog != null) {
                progressDialog.cancel();
                progressDialog = null;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        if (activity.loadTask != null)
            activity.loadTask = null;
        if (progressDialog != null) {
            progressDialog.cancel();
            progressDialog = null;
        }
        activity.setResult(Activity.RESULT_CANCELED);
        activity.finish();
    }
}
