/*
 * Immutable snapshot of one attachment's download state: its status code, whether it downloads
 * automatically, whether it is loaded, and its MessageInfo.
 */
package app.attachment;

import app.mail.model.MessageInfo;

final class AttachmentState {
    final boolean autoDownload;
    final MessageInfo attachmentInfo;
    final boolean loaded;
    final int status;

    AttachmentState(int status, boolean autoDownload, boolean loaded, MessageInfo attachmentInfo) {
        this.status = status;
        this.autoDownload = autoDownload;
        this.loaded = loaded;
        this.attachmentInfo = attachmentInfo;
    }
}
