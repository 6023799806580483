/*
 * Callback that receives the account and message key whose attachment status changed.
 */
package app.attachment;

public interface AttachmentStateListener {
    void onStatusChanged(long accountId, String messageKey);
}
