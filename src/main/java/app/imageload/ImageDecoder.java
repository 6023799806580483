/*
 * Decodes a local image file into a bitmap that is scaled and cropped to a target aspect ratio,
 * with EXIF orientation applied. decode first reads the header: size, MIME type and, for JPEG,
 * orientation. JPEG and PNG files get a tiny trial decode and are then decoded only inside the
 * crop region. Other formats are decoded whole at a reduced sample size and cropped afterwards.
 * Both paths compute the crop in displayed (oriented) coordinates, map it back to stored pixel
 * coordinates with transformRect, and rotate or flip the result with orientationMatrix.
 */
package app.imageload;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.media.ExifInterface;
import android.text.TextUtils;

import app.exif.ExifUtils;
import app.filebrowser.FileUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public final class ImageDecoder {
    /**
     * Requested output size. Its aspect ratio fixes the crop, and its sides steer the sample size.
     */
    private final ImageSize targetSize;
    private final CropMode cropMode;
    private final File file;

    public ImageDecoder(ImageSize imageSize, CropMode cropMode, File file) {
        this.targetSize = imageSize;
        this.cropMode = cropMode;
        this.file = file;
    }

    public Bitmap decode()
            throws IOException, DecodeException {
        // readImageInfo throws DecodeException when the header has no usable size, so a returned
        // info always holds a positive size.
        ImageInfo info = readImageInfo(file);

        Bitmap bitmap;
        if (info.mimeType.equalsIgnoreCase("image/jpeg") || info.mimeType.equalsIgnoreCase("image/png")) {
            // A failed trial decode is reported as DecodeException before any region decoder is
            // created.
            if (!isDecodable(info)) {
                throw new DecodeException();
            }
            bitmap = decodeRegion(info);
        } else {
            bitmap = decodeWithCrop(info);
        }

        return bitmap;
    }

    private boolean isDecodable(ImageInfo info) throws FileNotFoundException {
        boolean decodable = true;

        // Against a 1x1 target the sampling is as coarse as it gets, halving until a side drops
        // below 2 px. For example, 3000x2000 ends at sample 1024, giving about 2x1. The probe only
        // tests whether BitmapFactory returns a bitmap at all.
        int sampleSize = calculateInSampleSize(info.size, new ImageSize(1, 1));
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sampleSize;
        FileInputStream in = null;
        Bitmap bitmap = null;
        try {
            in = new FileInputStream(file);
            bitmap = BitmapFactory.decodeStream(in, null, options);
            if (bitmap == null) {
                decodable = false;
            }
        } finally {
            FileUtils.closeQuietly(in);
            // The probe bitmap is freed before returning, because only its existence matters.
            if (bitmap != null) {
                bitmap.recycle();
            }
        }

        return decodable;
    }

    private Bitmap decodeWithCrop(ImageInfo info)
            throws FileNotFoundException, DecodeException {
        // The sample size is chosen from the whole image turned to its displayed orientation,
        // since this path decodes the full file, not only the crop.
        int sampleSize = calculateInSampleSize(orientedSize(info.size, info.orientation), targetSize);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sampleSize;

        FileInputStream in = null;
        try {
            in = new FileInputStream(file);
            Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
            if (bitmap == null) {
                throw new DecodeException();
            }

            assert bitmap != null;

            // Sizes are re-read from the decoded bitmap because sampling shrank it. For example,
            // 4000x3000 at sample 8 gives 500x375, and the crop must fit those pixels.
            ImageSize realSize = orientedSize(new ImageSize(bitmap.getWidth(), bitmap.getHeight()), info.orientation);

            float targetRatio = (float) targetSize.width / (float) targetSize.height;

            Rect rect = computeCropRect(realSize, cropMode, targetRatio);

            // The crop is found in displayed coordinates and then mapped onto the stored,
            // unrotated bitmap that createBitmap reads from.
            rect = transformRect(rect, realSize, info.orientation);

            Matrix matrix = orientationMatrix(info.orientation);

            // Cuts the rect and applies the orientation matrix with filtering in one step; a null
            // matrix means no transform.
            Bitmap result = Bitmap.createBitmap(bitmap, rect.left, rect.top, rect.width(), rect.height(), matrix, true);
            // createBitmap can hand back the source itself, so the source is recycled only when a
            // distinct bitmap came back.
            if (bitmap != result) {
                bitmap.recycle();
            }

            return result;
        } finally {
            FileUtils.closeQuietly(in);
        }
    }

    private Bitmap decodeRegion(ImageInfo info)
            throws IOException, DecodeException {
        // Works from the header size alone, so no pixels are decoded until the region is known.
        ImageSize realSize = orientedSize(info.size, info.orientation);
        float targetRatio = (float) targetSize.width / (float) targetSize.height;

        Rect cropRect = computeCropRect(realSize, cropMode, targetRatio);
        // Sampling is sized to the crop, not the whole image. A 3000x3000 crop for a 100x100
        // target halves four times, to sample 16, or about 187 px a side.
        int sampleSize = calculateInSampleSize(new ImageSize(cropRect.width(), cropRect.height()), targetSize);

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sampleSize;

        // BitmapRegionDecoder reads stored pixels, so the displayed-space crop is mapped back
        // before decoding.
        Rect rect = transformRect(cropRect, realSize, info.orientation);

        FileInputStream in = null;
        BitmapRegionDecoder regionDecoder = null;
        try {
            in = new FileInputStream(file);
            Bitmap bitmap;
            regionDecoder = BitmapRegionDecoder.newInstance(in, true);
            bitmap = regionDecoder.decodeRegion(rect, options);
            if (bitmap == null) {
                throw new DecodeException();
            }

            Matrix matrix = orientationMatrix(info.orientation);
            // Upright images skip the extra copy. Otherwise the region is rotated or flipped, and
            // the unrotated one is freed when a new bitmap was made.
            if (matrix != null) {
                Bitmap result = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                if (bitmap != result) {
                    bitmap.recycle();
                }
                bitmap = result;
            }

            return bitmap;
        } finally {
            // The region decoder is recycled before the stream is closed, on success and on
            // failure alike.
            if (regionDecoder != null) {
                regionDecoder.recycle();
            }
            FileUtils.closeQuietly(in);
        }
    }

    /**
     * Finds the largest rect with the target ratio that fits realSize. If the image is at least as
     * wide as the ratio needs, the full height is kept and the width trimmed; otherwise the full
     * width is kept and the height trimmed. For example, 4000x3000 with ratio 1.0 gives a
     * 3000x3000 crop: START places it at (0,0,3000,3000) and CENTER at (500,0,3500,3000).
     */
    private static Rect computeCropRect(ImageSize realSize, CropMode cropMode, float targetRatio) {
        Rect result = null;
        if (realSize.height <= realSize.width / targetRatio) {
            ImageSize cropSize = new ImageSize((int) ((float) realSize.height * targetRatio), realSize.height);

            switch (cropMode) {
                case START:
                    result = new Rect(0, 0, cropSize.width, cropSize.height);
                    break;
                case CENTER:
                    int offset_x = (realSize.width - cropSize.width) / 2;
                    result = new Rect(offset_x, 0, offset_x + cropSize.width, cropSize.height);
                    break;
                default:
                    break;
            }
        } else {
            // The image is taller than the ratio. For example, 3000x4000 with ratio 1.0 keeps
            // 3000x3000, which CENTER places at top offset 500.
            ImageSize cropSize = new ImageSize(realSize.width, (int) ((float) realSize.width / targetRatio));

            switch (cropMode) {
                case START:
                    result = new Rect(0, 0, cropSize.width, cropSize.height);
                    break;
                case CENTER:
                    int offset_y = (realSize.height - cropSize.height) / 2;
                    result = new Rect(0, offset_y, cropSize.width, offset_y + cropSize.height);
                    break;
                default:
                    break;
            }
        }

        return result;
    }

    /**
     * Reads only the header via inJustDecodeBounds, so no pixel memory is allocated. A width or
     * height of zero or less, as left when BitmapFactory cannot parse the file, ends in
     * DecodeException.
     */
    private static ImageInfo readImageInfo(File file) throws FileNotFoundException, DecodeException {
        FileInputStream in = null;
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;

            in = new FileInputStream(file);
            BitmapFactory.decodeStream(in, null, options);

            if (options.outWidth <= 0 || options.outHeight <= 0) {
                throw new DecodeException();
            }

            ImageSize imageSize = new ImageSize(options.outWidth, options.outHeight);
            // The size is kept as stored; orientedSize swaps it later where the orientation
            // requires.
            int orientation = readExifOrientation(file, options.outMimeType);

            ImageInfo info = new ImageInfo(options.outMimeType, orientation, imageSize);

            return info;
        } finally {
            FileUtils.closeQuietly(in);
        }
    }

    private static int readExifOrientation(File file, String mimeType) {
        // Only JPEG is asked for EXIF. Other types, and JPEGs whose EXIF read throws IOException,
        // keep ORIENTATION_UNDEFINED, which is treated as upright.
        int orientation = ExifInterface.ORIENTATION_UNDEFINED;
        if (!TextUtils.isEmpty(mimeType) && mimeType.equalsIgnoreCase("image/jpeg")) {
            orientation = ExifUtils.getOrientation(file);
        }

        return orientation;
    }

    /**
     * Builds the transform that turns stored pixels upright for an EXIF orientation. The plain
     * cases are rotations of 90, 180 or 270 degrees. The flipped cases add a mirror (scale -1 on
     * x) after the rotation. Normal, undefined and any unknown value give null, meaning no
     * transform.
     */
    public static Matrix orientationMatrix(int orientation) {
        Matrix matrix;
        switch (orientation) {
            case ExifInterface.ORIENTATION_NORMAL:
            case ExifInterface.ORIENTATION_UNDEFINED:
                matrix = null;
                break;
            case ExifInterface.ORIENTATION_FLIP_HORIZONTAL:
                matrix = new Matrix();
                matrix.postScale(-1f, 1.0f);
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                matrix = new Matrix();
                matrix.postRotate(180);
                break;
            // A vertical flip is built as a 180 degree turn followed by a horizontal mirror.
            case ExifInterface.ORIENTATION_FLIP_VERTICAL:
                matrix = new Matrix();
                matrix.postRotate(180);
                matrix.postScale(-1f, 1.0f);
                break;
            // Transpose is a 90 degree turn then a mirror; transverse below uses 270 then a
            // mirror.
            case ExifInterface.ORIENTATION_TRANSPOSE:
                matrix = new Matrix();
                matrix.postRotate(90);
                matrix.postScale(-1f, 1.0f);
                break;
            case ExifInterface.ORIENTATION_ROTATE_90:
                matrix = new Matrix();
                matrix.postRotate(90);
                break;
            case ExifInterface.ORIENTATION_TRANSVERSE:
                matrix = new Matrix();
                matrix.postRotate(270);
                matrix.postScale(-1f, 1.0f);
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                matrix = new Matrix();
                matrix.postRotate(270);
                break;
            default:
                matrix = null;
                break;
        }

        return matrix;
    }

    /**
     * Width and height swap for the four quarter-turn orientations (transpose, 90, transverse,
     * 270); every other value keeps the stored size.
     */
    private static ImageSize orientedSize(ImageSize originSize, int orientation) {
        ImageSize result;
        switch (orientation) {
            case ExifInterface.ORIENTATION_TRANSPOSE:
            case ExifInterface.ORIENTATION_ROTATE_90:
            case ExifInterface.ORIENTATION_TRANSVERSE:
            case ExifInterface.ORIENTATION_ROTATE_270:
                result = new ImageSize(originSize.height, originSize.width);
                break;
            default:
                result = new ImageSize(originSize.width, originSize.height);
                break;
        }

        return result;
    }

    // Maps a rect given in the displayed (oriented) image back to the stored image's coordinates.
    private static Rect transformRect(Rect rect, ImageSize realSize, int orientation) {
        // realSize is the displayed size here. For ROTATE_90 with displayed 3000x4000, the crop
        // (0,500,3000,3500) maps to stored (500,0,3500,3000). Orientations not listed return the
        // rect unchanged.
        switch (orientation) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                rect = new Rect(
                        rect.top,
                        realSize.width - rect.right,
                        rect.bottom,
                        realSize.width - rect.left);
                break;
            // For 180 degrees the rect is mirrored on both axes inside a frame of the same size.
            case ExifInterface.ORIENTATION_ROTATE_180:
                rect = new Rect(
                        realSize.width - rect.left - rect.width(),
                        realSize.height - rect.top - rect.height(),
                        realSize.width - rect.left,
                        realSize.height - rect.top);
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                rect = new Rect(
                        realSize.height - rect.bottom,
                        rect.left,
                        realSize.height - rect.top,
                        rect.right);
                break;
            case ExifInterface.ORIENTATION_FLIP_HORIZONTAL:
                rect = new Rect(
                        realSize.width - rect.right,
                        rect.top,
                        realSize.width - rect.left,
                        rect.bottom);
                break;
            case ExifInterface.ORIENTATION_FLIP_VERTICAL:
                rect = new Rect(
                        rect.left,
                        realSize.height - rect.bottom,
                        rect.right,
                        realSize.height - rect.top);
                break;
            case ExifInterface.ORIENTATION_TRANSPOSE:
                rect = new Rect(
                        rect.top,
                        rect.left,
                        rect.bottom,
                        rect.right);
                break;
            case ExifInterface.ORIENTATION_TRANSVERSE:
                rect = new Rect(
                        realSize.height - rect.bottom,
                        realSize.width - rect.right,
                        realSize.height - rect.top,
                        realSize.width - rect.left);
                break;
        }
        return rect;
    }

    // Halves the size until it fits the target, and always while a side is 4096 px or more.
    private static int calculateInSampleSize(ImageSize imageSize, ImageSize targetSize) {
        int inSampleSize = 1;
        int width = imageSize.width;
        int height = imageSize.height;

        // Apart from the size rule, halving stops before either side would fall below the target,
        // and the result is always a power of two. For example, 5000x100 toward 100x100 is still
        // halved once to 2500x50 (sample 2), even though the height drops below the target.
        while ((width / 2 >= targetSize.width && height / 2 >= targetSize.height) || width / 2 >= 2048 || height / 2 >= 2048) {
            width /= 2;
            height /= 2;
            inSampleSize *= 2;
        }

        return inSampleSize;
    }
}
