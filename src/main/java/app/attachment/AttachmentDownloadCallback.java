/*
 * Listens to attachment download events for the mail detail list and redraws the affected row.
 * Every event, whether progress, stop or error, goes to refreshRowsForMail. onStopRange also
 * reports error code 2002 to AuthErrorManager as an attachment-download auth failure, passing the
 * account id.
 */
package app.attachment;

import app.attachment2.StatusListener;
import com.syvafen.mail.helper.AuthErrorManager;
import com.syvafen.mail.helper.AuthErrorType;

class AttachmentDownloadCallback implements StatusListener {
   final  MailDetailAdapter owner;
    
    AttachmentDownloadCallback( MailDetailAdapter owner ){
        this.owner = owner;
    }
    

    public void onProgress(long accountId, String messageKey, int attachmentKey) {
        refreshRowsForMail(accountId, messageKey, attachmentKey);
    }

    public void onProgressRange(long accountId, String messageKey, int attachmentKey, int size) {
        refreshRowsForMail(accountId, messageKey, attachmentKey);
    }

    public void onStop(long accountId, String messageKey, int attachmentKey) {
        refreshRowsForMail(accountId, messageKey, attachmentKey);
    }

    public void onError(long accountId, String messageKey, int attachmentKey) {
        refreshRowsForMail(accountId, messageKey, attachmentKey);
    }

    public void onStopRange(long accountId, String messageKey, int attachmentKey, int errorCode) {
        refreshRowsForMail(accountId, messageKey, attachmentKey);
        if (errorCode == 2002) {
            AuthErrorManager.getInstance().notifyListeners(AuthErrorType.ATTACHMENT_DOWNLOAD_ERROR_AUTH_FAIL_IN_MailDetailActivity, Long.valueOf(accountId));
        }
    }

    /**
     * Events for any account other than the adapter's are ignored. Only child views currently
     * attached to the list are scanned, so off-screen rows are not updated here.
     */
    private void refreshRowsForMail(long accountId, String messageKey, int attachmentKey) {
        if (accountId == owner.accountId) {
            for (int i = 0; i < owner.listView.getChildCount(); i++) {
                Object holder = owner.listView.getChildAt(i).getTag();
                if (holder instanceof AttachmentHolder) {
                    AttachmentHolder imgHolder = (AttachmentHolder) holder;
                    // The event's message key is matched against the holder's item title.
                    if (imgHolder.item.getTitle().equals( messageKey)) {
                        RowInfo row = imgHolder.rowInfo;
                        // Only the expanded attachment row of that part is rebound; such a
                        // holder is an ImageAttachmentHolder.
                        if (row.expanded && row.attachment != null && row.attachment.getIdInMail() == attachmentKey) {
                            owner.bindAttachment((ImageAttachmentHolder) imgHolder, imgHolder.item, row.attachment);
                        }
                    }
                }
            }
        }
    }
}
