package account;

import app.mail.model.MessageInfo;

import java.io.File;

/**
 * Describes an attachment either as a local file or as remote message info, and isLocal tells
 * which of the two fields is set.
 */
public final class LocalAttachment {
    final boolean isLocal;
    final File localFile;
    final MessageInfo remoteInfo;

    public LocalAttachment(File paramFile) {
        // Null is rejected, so a local attachment always has a file.
        if (paramFile == null)
            throw new IllegalArgumentException("localFile is empty!");
        this.isLocal = true;
        this.localFile = paramFile;
        this.remoteInfo = null;
    }

    public LocalAttachment(MessageInfo paramMessageInfo) {
        // Null is rejected, so a remote attachment always has its info.
        if (paramMessageInfo == null)
            throw new IllegalArgumentException("noLocalAttachmentInfo is null!");
        this.isLocal = false;
        this.localFile = null;
        this.remoteInfo = paramMessageInfo;
    }
}
