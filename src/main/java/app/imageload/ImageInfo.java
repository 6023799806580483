/*
 * Header data ImageDecoder reads once: MIME type, EXIF orientation and the stored, unrotated pixel
 * size.
 */
package app.imageload;

class ImageInfo {
    public final String mimeType;
    public final int orientation;
    public final ImageSize size;

    public ImageInfo(String mimeType, int orientation, ImageSize size) {
        this.mimeType = mimeType;
        this.orientation = orientation;
        this.size = size;
    }
}
