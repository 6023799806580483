/*
 * Draws the user's strokes onto a full bitmap and saves it as a PNG at activity.savePath in the
 * background. If no rotation matrix was recorded at load time, the source file is decoded again
 * with the load sample size; otherwise the preview bitmap is copied. painterView.drawTo paints the
 * strokes onto that bitmap. onSaved returns the saved path, original path and size through the
 * result intent, or shows an error toast. The painter view is paused while saving and resumed in
 * onSaved or onCancelled.
 */
package im.lightmail.lightmailcommoncomponents.activity;

import com.syvafen.mail.R;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileOutputStream;

import app.filebrowser.ToastUtils;
import im.lightmail.lightmailcommoncomponents.view.WaitDialog;

class BitmapSaveTask extends AsyncTask<Bitmap, Void, String> {
    private int savedWidth;
    private int savedHeight;
    private WaitDialog progressDialog;
    final PainterActivity activity;

    BitmapSaveTask(PainterActivity activity) {
        this.activity = activity;
    }

    @Override
    protected String doInBackground(Bitmap... params) {
        return saveBitmap(params);
    }

    @Override
    protected void onPostExecute(String result) {
        onSaved(result);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        progressDialog = new WaitDialog(activity);
        progressDialog.setPrompt(activity.getResources().getString(R.string.fo_painteractivity_saving_image));
        progressDialog.show();
    }

    protected String saveBitmap(Bitmap... params) {
        ParcelFileDescriptor input = null;
        FileOutputStream fos = null;
        try {
            // Without a matrix the image needed no rotation, so it is decoded again from the file
            // instead of copying the preview.
            if (activity.imageMatrix == null) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inDither = false;
                options.inPurgeable = true;
                options.inInputShareable = true;
                // The bitmap must be mutable because drawTo paints onto it.
                options.inMutable = true;
                // Uses the sample size BitmapLoadTask chose, so the decoded bitmap has the same
                // size as the preview the user drew on.
                options.inSampleSize = activity.orientation;
                options.inTempStorage = new byte[16 * 1024 * 2];
                input = ParcelFileDescriptor.open(new File(activity.imagePath), ParcelFileDescriptor.MODE_READ_ONLY);
                activity.resultBitmap = BitmapFactory.decodeFileDescriptor(input.getFileDescriptor(), null, options);
            } else {
                try {
                    if (activity.previewBitmap != null) {
                        // getConfig() can be null, so the copy then falls back to ARGB_8888.
                        // Either way the copy is mutable.
                        if (activity.previewBitmap.getConfig() == null)
                            activity.resultBitmap = activity.previewBitmap.copy(Bitmap.Config.ARGB_8888, true);
                        else
                            activity.resultBitmap = activity.previewBitmap.copy(activity.previewBitmap.getConfig(), true);
                    }
                } catch (Throwable t) {
                    // a failed copy is ignored
                }
            }
            if (activity.resultBitmap != null) {
                // pause is paired with resume in onSaved and onCancelled.
                activity.painterView.pause();
                activity.painterView.drawTo(activity.resultBitmap);
                fos = new FileOutputStream(activity.savePath);
                // PNG is lossless, so Android ignores the quality value 90.
                activity.resultBitmap.compress(Bitmap.CompressFormat.PNG, 90, fos);
                // The size is saved before the finally block recycles the bitmap, because onSaved
                // puts it in the result intent.
                savedWidth = activity.resultBitmap.getWidth();
                savedHeight = activity.resultBitmap.getHeight();
                return activity.savePath;
            }
        } catch (Throwable t) {
            t.printStackTrace();
            return null;
        } finally {
            try {
                if (input != null)
                    input.close();
                // The bitmap is recycled and cleared on every path, even after a successful
                // return, since only the file on disk is needed.
                if (activity.resultBitmap != null) {
                    activity.resultBitmap.recycle();
                    activity.resultBitmap = null;
                }
                fos.close();
            } catch (Throwable t1) {
                t1.printStackTrace();
            }
        }
        // Reached when no bitmap could be decoded or copied.
        return null;
    }

    protected void onSaved(String result) {
        super.onPostExecute(result);
        // Resumes the painter view paused in saveBitmap.
        activity.painterView.resume();
        if (progressDialog != null) {
            progressDialog.cancel();
            progressDialog = null;
        }
        if (activity.saveTask != null)
            activity.saveTask = null;
        // On failure the activity stays open so the user can try again. On success it finishes
        // with RESULT_OK.
        if (result == null) {
            ToastUtils.showTextRes(activity, R.string.fo_painteractivity_image_saveerror, activity.getResources()
                    .getDimensionPixelOffset(R.dimen.fo_top_bar_height), false);
        } else {
            Intent intent = new Intent();
            // The result intent carries the saved path, the source image path, and the saved width
            // and height.
            intent.putExtra("SCRAWL_PIC_PATH", result);
            intent.putExtra("SCRAWL_PIC_ORIGIN_PATH", activity.imagePath);
            intent.putExtra("SCRAWL_PIC_WIDTH", savedWidth);
            intent.putExtra("SCRAWL_PIC_HEIGHT", savedHeight);
            activity.setResult(Activity.RESULT_OK, intent);
            activity.finish();
        }
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        // Cancellation also resumes the view and closes the dialog, but leaves the activity open.
        activity.painterView.resume();
        if (activity.saveTask != null)
            activity.saveTask = null;
        if (progressDialog != null) {
            progressDialog.cancel();
            progressDialog = null;
        }
    }
}
