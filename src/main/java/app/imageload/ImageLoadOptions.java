/*
 * Per-request settings: the target size, the crop mode, and whether a cache miss may fall through
 * to decoding the file. Each field is checked as non-null, and a null throws
 * IllegalArgumentException. The size and crop mode also form part of the task's cache key.
 */
package app.imageload;

public class ImageLoadOptions {
    public final ImageSize imageSize;
    public final CropMode cropMode;
    public final LoadSource loadSource;

    public ImageLoadOptions(ImageSize imageSize, CropMode cropMode, LoadSource loadSource) {
        if (imageSize == null) {
            throw new IllegalArgumentException("imageDimens is illegal!");
        }
        if (cropMode == null) {
            throw new IllegalArgumentException("cropMode is illegal!");
        }
        if (loadSource == null) {
            throw new IllegalArgumentException("loadSource is illegal!");
        }
        this.imageSize = imageSize;
        this.cropMode = cropMode;
        this.loadSource = loadSource;
    }
}
