/*
 * Immutable size whose sides must be positive; zero or negative throws IllegalArgumentException,
 * so ImageDecoder's ratio never divides by zero.
 */
package app.imageload;

public class ImageSize {
    public final int width;
    public final int height;

    public ImageSize(int width, int height) {
        this.width = width;
        this.height = height;

        if (this.width <= 0) {
            throw new IllegalArgumentException("width is illegal!");
        }
        if (this.height <= 0) {
            throw new IllegalArgumentException("height is illegal!");
        }
    }
}
