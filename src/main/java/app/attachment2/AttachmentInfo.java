/*
 * Immutable value holding an attachment's file name, byte size and pixel dimensions, normalized at
 * construction: a null name becomes empty, a negative size becomes zero, and a non-positive width
 * or height becomes -1.
 */
package app.attachment2;

public final class AttachmentInfo {
    public final String fileName;
    public final long size;
    public final int width;
    public final int height;

    public AttachmentInfo(String fileName, long size, int width, int height) {
        if (fileName == null) {
            this.fileName = "";
        } else {
            this.fileName = fileName;
        }

        if (size < 0) {
            this.size = 0;
        } else {
            this.size = size;
        }

        if (width <= 0) {
            this.width = -1;
        } else {
            this.width = width;
        }

        if (height <= 0) {
            this.height = -1;
        } else {
            this.height = height;
        }
    }
}
