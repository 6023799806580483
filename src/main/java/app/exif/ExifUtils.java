package app.exif;

import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;

import app.imageload.ImageDecoder;

import java.io.File;
import java.io.IOException;

/**
 * EXIF orientation of image files and the matrix that turns their pixels upright.
 */
public class ExifUtils {

    /**
     * The EXIF orientation of the file, or ORIENTATION_UNDEFINED (0) when it has none or cannot
     * be read.
     */
    public static int getOrientation(File file) {
        int orientation = ExifInterface.ORIENTATION_UNDEFINED;
        try {
            ExifInterface exif = new ExifInterface(file.getAbsolutePath());
            orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
        } catch (IOException ignored) {
        }
        return orientation;
    }

    /**
     * The matrix that turns pixels stored with this orientation upright, or null when no
     * transform is needed.
     */
    public static Matrix getRotateMatrix(int orientation) {
        return ImageDecoder.orientationMatrix(orientation);
    }

    /**
     * The upright matrix for the file's EXIF orientation, or null when it is already upright.
     */
    public static Matrix getRotationMatrix(File file) {
        return getRotateMatrix(getOrientation(file));
    }

    /**
     * Options that decode the file with the smallest power-of-two sample size that brings its
     * longer side down to maxSide or less.
     */
    public static BitmapFactory.Options decodeSampledOptions(File file, int maxSide) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getPath(), opts);

        int longer = Math.max(opts.outWidth, opts.outHeight);
        int sampleSize = 1;
        while (maxSide > 0 && longer / sampleSize > maxSide) {
            sampleSize *= 2;
        }

        opts.inJustDecodeBounds = false;
        opts.inSampleSize = sampleSize;
        return opts;
    }
}
