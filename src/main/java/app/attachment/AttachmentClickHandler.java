/*
 * Handles taps on compose attachment rows. A remote attachment without a cached file starts or
 * cancels its download through the adapter's attachmentCache, and one with a cached file is
 * opened. Opening builds a list of AttachmentData for AttachmentLauncher: either the single file,
 * or for an image every readable attachment of the adapter, so they can be browsed together.
 */
package app.attachment;

import android.text.TextUtils;
import android.view.View;

import com.syvafen.mail.R;
import com.syvafen.mail.helper.AttachmentData;
import com.syvafen.mail.helper.AttachmentLauncher;
import com.syvafen.mail.util.ToastHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.attachment2.AttachmentInfo;
import app.folder.AttachmentItem;
import app.mail.model.MessageInfo;

class AttachmentClickHandler implements View.OnClickListener {
   final MessageComposeAdapter owner;

    AttachmentClickHandler( MessageComposeAdapter owner ){
        this.owner = owner;
    }

    /**
     * The view tag must be an AttachmentItem. A remote one downloads or opens, a local one opens,
     * and any other type is ignored.
     */
    public void onClick(View v) {
        AttachmentItem attachment = (AttachmentItem) v.getTag();

        if (MessageComposeAdapter.ATTACHMENT_KIND_REMOTE == attachment.type) {
            toggleDownload(attachment);
        } else if (MessageComposeAdapter.ATTACHMENT_KIND_LOCAL == attachment.type) {
            openAttachment(attachment);
        }
    }
    /**
     * A cache entry from getFileInfo means the file is already local. Only when that entry is
     * missing does the download status decide between load and cancel.
     */
    private void toggleDownload(AttachmentItem attachment) {
        MessageInfo info = attachment.info;
        AttachmentInfo cachedInfo = owner.attachmentCache.getFileInfo(info.getMsgId(),
                info.getIdInMail());

        if (null == cachedInfo) {
            int status = owner.attachmentCache.getAttachmentStatus(info.getMsgId(), info.getIdInMail());

            // 下载、取消下载
            if (status < 0) {
                owner.attachmentCache.loadAttachment(owner.draftId, info.getMsgId(),
                        info.getIdInMail());
            } else {
                owner.attachmentCache.cancelAttachmentLoad(info.getMsgId(),
                        info.getIdInMail());
            }
        } else {
            // 打开已在本地存在的的附件
            openAttachment(attachment);
        }
    }

    private void openAttachment(AttachmentItem attachment) {
        // getAvailablePath can be empty, which leads to the same toast as a missing or unreadable
        // file.
        String filePath = attachment.getAvailablePath();

        // 文件存在，且可读
        if (!TextUtils.isEmpty(filePath)) {
            File file = new File(filePath);

            if (file.exists() && file.canRead()) {
                List<AttachmentData> attachments = new ArrayList<AttachmentData>();

                // Index of the clicked file within the list handed to the launcher. It stays 0 for
                // a non-image and when no added item equals the clicked one.
                int index = 0;

                if (!attachment.isImage()) {
                    attachments.add(new AttachmentData(
                            attachment.getFileName(), filePath, attachment
                                    .getMimeType(), attachment.getSubType()));
                } else {
                    // Every attachment with a readable file is added, not only images, in the
                    // adapter's order. If A is unreadable, B and C are readable and C was clicked,
                    // the list is [B, C] and the index is 1.
                    for (AttachmentItem image : owner.attachments) {
                        String imagePath = image.getAvailablePath();

                        if (!TextUtils.isEmpty(imagePath)) {
                            File imageFile = new File(imagePath);

                            if (imageFile.exists() && imageFile.canRead()) {
                                attachments.add(new AttachmentData(
                                        image.getFileName(), imagePath,
                                        image.getMimeType(), image.getSubType()));

                                if (image.equals(attachment)) {
                                    index = attachments.size() - 1;
                                }
                            }
                        }
                    }
                }

                AttachmentLauncher.openAttachment(owner.activity, attachments, index);
            } else {
                // 文件不存在/不可读
                ToastHelper.showMessage(owner.activity
                        .getString(R.string.file_not_existed_or_cannot_read), false);
            }
        } else {
            // 文件不存在/不可读
            ToastHelper.showMessage(owner.activity
                    .getString(R.string.file_not_existed_or_cannot_read), false);
        }
    }
}
