/*
 * Opens an already downloaded attachment when its row is tapped, or starts a download through the
 * owner's mail cache when the file is not on disk yet. When the file exists, the message's
 * non-embedded attachments become the set the launcher can page through. A successful open also
 * marks the mail read through the sending tracker.
 */
package app.attachment;

import android.view.View;

import com.syvafen.mail.helper.AttachmentLauncher;

import java.io.File;
import java.util.Iterator;
import java.util.List;

import app.attachment2.AttachmentInfo;
import app.mail.model.AbstractMessage;
import app.mail.model.MessageInfo;

class AttachmentOpenClickListener implements View.OnClickListener {
    final MailDetailAdapter owner;
    final AttachmentInfo attachment;
    final MessageInfo info;
    final AbstractMessage message;

    AttachmentOpenClickListener(MailDetailAdapter owner, AttachmentInfo attachment, MessageInfo info, AbstractMessage message) {
        this.owner = owner;
        this.attachment = attachment;
        this.info = info;
        this.message = message;
    }

    @Override
    public void onClick(View view) {
        File file = new File(this.attachment.fileName);
        if (file.exists()) {        //本地有缓存
            // Removal goes through the iterator because removing inside a for-each loop would
            // throw ConcurrentModificationException. It must finish before indexOf so the position
            // matches the filtered list.
            List<MessageInfo> messages = owner.mailCache.getAttachments(this.info.getMsgId());
            Iterator<MessageInfo> iterator = messages.iterator();
            while (iterator.hasNext()) {
                if (iterator.next().isEmbedded()) {
                    iterator.remove();
                }
            }
            // The mail is marked read only when the launcher returns true.
            boolean openResult = AttachmentLauncher.openSelectedItem(owner.activity, messages, messages.indexOf(this.info));
            if (openResult)         //打开附件的同时发送邮件已读
                this.owner.sendingTracker.setMailRead(this.message.getFolderId(), this.message.getTitle(), false);
        } else {                    //本地无缓存重新下载
            owner.mailCache.loadAttachment(this.message.getFolderId(), this.info.getMsgId(), this.info.getIdInMail());
        }
    }
}
