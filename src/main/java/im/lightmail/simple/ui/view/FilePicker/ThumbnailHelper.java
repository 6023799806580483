/*
 * Builds small bitmaps for image and video files. Images are decoded twice: once for bounds only,
 * then with a power-of-two or multiple-of-eight sample size chosen from a side-length floor and a
 * pixel budget. Videos take a representative frame from MediaMetadataRetriever. "Mini" results are
 * capped at maxThumbnailSize. "Micro" results are center-cropped to 96x96 through resizeBitmap and
 * cropBitmap, which may recycle the bitmaps they replace.
 */
package im.lightmail.simple.ui.view.FilePicker;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.provider.MediaStore.Images;
import android.util.Log;

import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;

public class ThumbnailHelper {

    /**
     * A static value shared by every caller. It sets both the mini video cap and the mini image
     * minimum side.
     */
    public static int maxThumbnailSize = 320;

    static Bitmap cropBitmap(Matrix matrix, Bitmap bitmap, int dstWidth,
                             int dstHeight, int options) {
        // Bit 1 allows scaling up, and bit 2 lets the method recycle the input once it is
        // replaced.
        boolean scaleUp = (options & 1) != 0;
        boolean recycle = (options & 2) != 0;
        int deltaX = bitmap.getWidth() - dstWidth;
        int deltaY = bitmap.getHeight() - dstHeight;
        // Without scale-up, a source smaller than the target in either dimension is centered
        // unscaled on a blank canvas. Example: 50x200 into 96x96 copies src (0,52,50,148) to dst
        // (23,0,73,96).
        if (!scaleUp && (deltaX < 0 || deltaY < 0)) {
            Bitmap b2 = Bitmap.createBitmap(dstWidth, dstHeight,
                    Bitmap.Config.ARGB_8888);
            Canvas c = new Canvas(b2);

            int deltaXHalf = Math.max(0, deltaX / 2);
            int deltaYHalf = Math.max(0, deltaY / 2);
            Rect src = new Rect(deltaXHalf, deltaYHalf, deltaXHalf
                    + Math.min(dstWidth, bitmap.getWidth()), deltaYHalf
                    + Math.min(dstHeight, bitmap.getHeight()));
            int dstX = (dstWidth - src.width()) / 2;
            int dstY = (dstHeight - src.height()) / 2;
            Rect dst = new Rect(dstX, dstY, dstWidth - dstX, dstHeight - dstY);
            c.drawBitmap(bitmap, src, dst, null);
            if (recycle) {
                bitmap.recycle();
            }
            c.setBitmap(null);
            bitmap = b2;
        } else {
            // The side that is relatively shorter is scaled to fit, and the other side overflows
            // and is cropped.
            float srcAspect = (float) bitmap.getWidth() / (float) bitmap.getHeight();
            float dstAspect = (float) dstWidth / (float) dstHeight;

            if (srcAspect > dstAspect) {
                float scale = dstHeight / (float) bitmap.getHeight();
                // Scale factors from 0.9 to 1 are skipped. Example: 200x100 into 96x96 gives scale
                // 0.96, so no scaling, and the crop starts at (52,2).
                if (scale < .9F || scale > 1F) {
                    matrix.setScale(scale, scale);
                } else {
                    matrix = null;
                }
            } else {
                float scale = dstWidth / (float) bitmap.getWidth();
                if (scale < .9F || scale > 1F) {
                    matrix.setScale(scale, scale);
                } else {
                    matrix = null;
                }
            }
            Bitmap b1;
            if (matrix != null) {
                b1 = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
                        bitmap.getHeight(), matrix, true);
            } else {
                b1 = bitmap;
            }
            // The original is recycled only when a scaled copy replaced it and the caller allowed
            // recycling.
            if (recycle && b1 != bitmap) {
                bitmap.recycle();
            }
            // Overflow is split evenly between both sides, so the crop is centered.
            int deltaXClipped = Math.max(0, b1.getWidth() - dstWidth);
            int deltaYClipped = Math.max(0, b1.getHeight() - dstHeight);

            Bitmap b2 = Bitmap.createBitmap(b1, deltaXClipped / 2,
                    deltaYClipped / 2, dstWidth, dstHeight);
            if (b2 != b1) {
                // An intermediate scaled copy belongs to this method, so it is always freed once
                // cropped. The unscaled input is freed only if recycling is allowed.
                if (recycle || b1 != bitmap) {
                    b1.recycle();
                }
            }
            bitmap = b2;
        }
        return bitmap;
    }

    /**
     * A null source returns null.
     */
    public static Bitmap resizeBitmap(Bitmap source, int width, int height,
                                      int options) {
        if (source == null)
            return null;
        float scale;
        if (source.getWidth() < source.getHeight()) {
            scale = width / (float) source.getWidth();
        } else {
            scale = height / (float) source.getHeight();
        }
        Matrix matrix = new Matrix();
        matrix.setScale(scale, scale);
        // OR-ing in 1 forces the scale-and-crop path, so small sources are enlarged, not padded.
        Bitmap result = cropBitmap(matrix, source, width, height, options | 1);
        return result;
    }

    /**
     * -1 turns off either limit. sqrtCeil is the smallest factor that keeps the pixel count within
     * budget. floor is the largest factor that still leaves both sides at least minSideLength.
     */
    static int computeSampleSize(BitmapFactory.Options options,
                                 int minSideLength, int maxNumOfPixels) {

        double w = options.outWidth;
        double h = options.outHeight;

        final int sqrtCeil = maxNumOfPixels == -1 ? 1 : (int) Math
                .ceil(Math.sqrt(w * h / maxNumOfPixels));

        final int floor = minSideLength == -1 ? 128 : (int) Math.min(
                Math.floor(w / minSideLength), Math.floor(h / minSideLength));

        // The side limit wins only if it allows at least as much shrinking as the budget needs.
        // Otherwise the pixel budget wins. Example: 4000x3000 with 320 and 160000 gives sqrtCeil 9
        // and floor 9, so the result is 9.
        if (floor >= sqrtCeil) {
            if (maxNumOfPixels == -1 && minSideLength == -1)
                return 1;
            else if (minSideLength != -1)
                return floor;
        }
        return sqrtCeil;
    }

    public static Bitmap getVideoThumbnail(String filePath, int kind) {
        Bitmap bitmap = null;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(filePath);
            // A negative time asks the retriever for any frame it treats as representative.
            // Failures leave bitmap null, and the method returns null.
            bitmap = retriever.getFrameAtTime(-1);
        } catch (IllegalArgumentException ex) {
        } catch (RuntimeException ex) {
        } finally {
            try {
                retriever.release();
            } catch (Exception e) {
                // Ignore failure while cleaning up
            }
        }
        if (bitmap == null)
            return null;
        if (kind == Images.Thumbnails.MINI_KIND) {
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            int max = Math.max(width, height);
            // Mini frames are scaled so the longer side equals maxThumbnailSize. With 320, a
            // 1920x1080 frame becomes 320x180.
            if (max > maxThumbnailSize) {
                float scale = (float) maxThumbnailSize / max;
                int w = Math.round(scale * width);
                int h = Math.round(scale * height);
                bitmap = Bitmap.createScaledBitmap(bitmap, w, h, true);
            }
        } else if (kind == Images.Thumbnails.MICRO_KIND) {
            // Passing the recycle-input flag lets cropBitmap free the full frame after the 96x96
            // copy is made.
            bitmap = resizeBitmap(bitmap, 96, 96,
                    ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
        }
        return bitmap;
    }

    static int computeInSampleSize(BitmapFactory.Options options,
                                   int minSideLength, int maxNumOfPixels) {
        int initialSize = computeSampleSize(options, minSideLength,
                maxNumOfPixels);
        int roundedSize;
        // Factors up to 8 round up to a power of two (3 gives 4). Larger ones round up to a
        // multiple of 8 (9 gives 16).
        if (initialSize <= 8) {
            roundedSize = 1;
            while (roundedSize < initialSize) {
                roundedSize <<= 1;
            }
        } else {
            roundedSize = (initialSize + 7) / 8 * 8;
        }
        return roundedSize;
    }

    public static Bitmap getImageThumbnail(String filePath, int kind) {
        // Mini uses a 320-pixel minimum side (by default) and a 400x400 budget; micro uses 96 and
        // 120x120.
        int minSideLength = kind == Images.Thumbnails.MINI_KIND ? maxThumbnailSize
                : 96;
        int maxNumOfPixels = kind == Images.Thumbnails.MINI_KIND ? 400 * 400
                : 120 * 120;
        Bitmap b = null;
        {
            FileInputStream stream = null;
            try {
                stream = new FileInputStream(filePath);
                FileDescriptor fd = stream.getFD();
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inSampleSize = 1;
                // This first pass only reads the dimensions, so no pixels are allocated before the
                // sample size is known.
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFileDescriptor(fd, null, options);
                // A cancelled decode or unknown dimensions mean the file is not a readable image.
                if (options.mCancel || options.outWidth == -1
                        || options.outHeight == -1) {
                    return null;
                }
                options.inSampleSize = computeInSampleSize(options,
                        minSideLength, maxNumOfPixels);
                options.inJustDecodeBounds = false;

                options.inDither = false;
                options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                b = BitmapFactory.decodeFileDescriptor(fd, null, options);
            } catch (IOException ex) {
                Log.e("ThumbnailUtils", "", ex);
            } catch (OutOfMemoryError ex) {
                Log.e("ThumbnailUtils", "Unable to decode file " + filePath
                        + ". OutOfMemoryError.", ex);
            } finally {
                if (stream != null) {
                    try {
                        stream.close();
                    } catch (IOException ex) {
                        Log.e("ThumbnailUtils", "", ex);
                    }
                }
            }
        }
        if (b == null) {
            return null;
        }
        // Micro images get a 96x96 center crop. Mini images keep the sampled size.
        if (kind == Images.Thumbnails.MICRO_KIND) {
            b = resizeBitmap(b, 96, 96, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
        }
        return b;
    }

    /**
     * Changes the cap for every later mini thumbnail across the process.
     */
    public static void setMaxThumbnailSize(int maxWidth) {
        ThumbnailHelper.maxThumbnailSize = maxWidth;
    }

}
