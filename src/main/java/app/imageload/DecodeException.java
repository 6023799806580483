/*
 * Thrown when an image cannot be decoded; ImageLoadTask then marks the URI as failed.
 */
package app.imageload;

public class DecodeException extends Exception {
}
