/*
 * Plain holder for a painter session's state: load and save tasks, path, original and result
 * bitmaps, display size and offset, canvas and image sizes, sample size, stage and an untyped
 * payload.
 */
package im.lightmail.lightmailcommoncomponents.activity;

import android.graphics.Bitmap;
import android.graphics.Point;

class PainterTaskState {
    public BitmapLoadTask loadTask;
    public BitmapSaveTask saveTask;
    public String path = null;
    public Bitmap originalBitmap = null;
    public Bitmap resultBitmap = null;
    public Point displaySize = null;
    public Point offsetPoint = null;
    public int stage;
    public Object payload;
    public int canvasWidth;
    public int canvasHeight;
    public int imageWidth;
    public int imageHeight;
    public int sampleSize;

}
