/*
 * Where ImageDecoder's crop sits: at the origin (START) or centred (CENTER).
 */
package app.imageload;

public enum CropMode {
    START,
    CENTER
}
