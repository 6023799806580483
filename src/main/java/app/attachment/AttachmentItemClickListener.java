/*
 * Handles a tap on one attachment row. In edit mode it toggles the row's selection; otherwise it
 * opens a file already present, cancels a download in progress, or starts one. The file info and
 * status come from the account's content cache, keyed by message id and part index.
 */
package app.attachment;

import android.view.View;

import app.mail.model.AttachmentInfo;
import app.attachment2.MailContentCache;

/**
 * position is used as an index into groups, both for toggling and for opening.
 */
class AttachmentItemClickListener implements View.OnClickListener {
    final GroupedAttachmentAdapter adapter;
    final AttachmentInfo item;
    final int position;

    AttachmentItemClickListener(GroupedAttachmentAdapter adapter, AttachmentInfo item, int position) {
        this.adapter = adapter;
        this.item = item;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        final MailContentCache cache = MailContentCache.getInstance(item.getAccountId());
        final app.attachment2.AttachmentInfo info = cache.getFileInfo(item.getMsgId(), item.getIdInMail());
        final boolean isAvailable = adapter.isAttachmentAvailable(info);
        final int status = cache.getAttachmentStatus(item.getMsgId(), item.getIdInMail());
        // Loading means no file info yet and a status of 0 or more.
        final boolean isLoading = !isAvailable && status >= 0;
        // Edit mode is checked first, so a tap while selecting never opens or downloads.
        if (adapter.editMode) {
            adapter.toggleSelection(item, position);
        } else {
            if (isAvailable) {
                adapter.openAttachment(item, position, info, adapter.activity);
            } else if (isLoading) {
                // A tap on a row that is still loading stops its download rather than restarting
                // it.
                adapter.cancelDownload(item);
            } else {
                adapter.startDownload(item);
            }
        }
    }
}
