/*
 * Callbacks from the adapter when edit mode starts or the selection changes.
 */
package app.attachment;

public interface AttachmentEditModeListener {
    void onEditModeEntered();

    void onSelectionChanged();
}
