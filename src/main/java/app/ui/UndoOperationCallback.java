package app.ui;

/**
 * Callback for an operation.
 */
public interface UndoOperationCallback {
    /**
     * Commits the operation.
     */
    void commit();
    
    /**
     * Cancels the operation.
     */
    void cancel();
}
