/*
 * MEM answers from the cache only; MEM_OR_IO may decode the file.
 */
package app.imageload;

public enum LoadSource {
    MEM,
    MEM_OR_IO
}
