/*
 * Row holder tag that marks a recycled view as a single-cell grid row.
 */
package app.attachment;

final class OnePicHolder extends RowHolder {
    OnePicHolder() {
    }
}
