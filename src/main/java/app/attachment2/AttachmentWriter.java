package app.attachment2;

import app.mail.model.Account;
import app.mail.model.ImapMessage;
import app.mail.parser.ContentSink;
import com.syvafen.mail.util.FileUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.UUID;

/**
 * Writes one downloaded attachment to a temp file in the account's attachment directory and
 * reports the progress to the cache's handler (message 2, in percent). errorCode stays 0 while all
 * goes well; DownloadTask moves tempPath to its final name in filePath.
 */
class AttachmentWriter implements ContentSink {

    final DownloadTask task;
    int errorCode;
    String tempPath;
    String filePath;
    private OutputStream out;
    private int lastPercent = -1;

    AttachmentWriter(DownloadTask task, Account account, ImapMessage message) {
        this.task = task;
        File dir = FileUtil.getAttachmentDir(String.valueOf(account.getAccountId()));
        if (dir != null) {
            this.filePath = dir.getAbsolutePath();
            this.tempPath = filePath + File.separator + "." + UUID.randomUUID() + ".tmp";
        } else {
            this.errorCode = 1003;
        }
    }

    /**
     * Opens the temp file; false (errorCode 1003 or 1001) when there is no storage or it cannot be
     * opened.
     */
    @Override
    public boolean isReady() {
        if (tempPath == null) {
            // errorCode is 1003 since the constructor.
            return false;
        }
        try {
            out = new FileOutputStream(tempPath);
            return true;
        } catch (IOException e) {
            errorCode = 1001;
            return false;
        }
    }

    /**
     * False stops the fetch: on a write failure (1001) or when the download was cancelled.
     */
    @Override
    public boolean write(byte[] buffer, int offset, int length, float progress) {
        if (Thread.currentThread().isInterrupted()) {
            errorCode = 1001;
            return false;
        }
        try {
            out.write(buffer, offset, length);
        } catch (IOException e) {
            errorCode = 1001;
            return false;
        }
        int percent = (int) (progress * 100);
        if (percent != lastPercent) {
            lastPercent = percent;
            PartInfo info = new PartInfo();
            info.name = task.key;
            info.start = task.position;
            info.end = percent;
            task.owner.handler.sendMessage(task.owner.handler.obtainMessage(2, info));
        }
        return true;
    }

    @Override
    public void finish() {
        if (out != null) {
            try {
                out.close();
            } catch (IOException e) {
                errorCode = 1001;
            }
            out = null;
        }
    }
}
