/*
 * Resolves one attachment, named by key and position, to a local file and reports the outcome to
 * the cache's handler as message 3. It first asks loadAttachmentFromDb whether a readable file is
 * already recorded; if so, it reports that file without any network access. Otherwise it fetches
 * the part over IMAP into a temporary file, retrying after each delay in MailConfig.pushDelays. It
 * then moves the file to a free name and reports an AttachmentInfo with its size and image bounds.
 * Failures are reported with a null info and a code, and interruption checks before reports skip
 * the message and delete any file produced.
 */
package app.attachment2;

import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Pair;

import com.syvafen.mail.application.LightMailApplication;
import com.syvafen.mail.util.FileUtil;

import app.config.MailConfig;
import app.imap.ImapException;
import app.mail.parser.ImapMessageFetchHelper;
import app.mail.model.AbstractMessage;
import app.mail.model.Account;
import app.mail.model.ImapMessage;
import app.mail.model.MailFolder;
import app.mail.model.MessageInfo;

import java.io.File;
import java.io.IOException;
import java.util.UUID;

class DownloadTask implements Runnable {

    final String key;
    final int position;
    final AbstractMessage source;
    /**
     * Folder passed to the IMAP fetch; when it is null, no fetch is tried.
     */
    final MailFolder request;
    final Account account;
    final MailContentCache owner;

    DownloadTask(MailContentCache owner, String key, int position, AbstractMessage source, MailFolder request, Account account) {
        this.owner = owner;
        this.key = key;
        this.position = position;
        this.source = source;
        this.request = request;
        this.account = account;
    }

    @Override
    public void run() {
        try {
            // The pair holds the part's MessageInfo first and any recorded AttachmentInfo second;
            // a null pair skips straight to the final 1001 report.
            Pair fileInfo = MailContentCache.loadAttachmentFromDb(this.owner.accountId, this.key, this.position);
            if (fileInfo != null) {
                if (fileInfo.second != null
                    && !TextUtils.isEmpty(((AttachmentInfo) fileInfo.second).fileName)) {
                    String filePath = ((AttachmentInfo) fileInfo.second).fileName;
                    File file = new File(filePath);
                    // A recorded file that still exists and is readable is reported as it is, so
                    // an attachment already on disk is not fetched again.
                    if (file.exists() && file.canRead()) {
                        if (!Thread.interrupted()) {
                            PartInfo notification = new PartInfo();
                            // This notification names the part by the stored MessageInfo's msgId
                            // and idInMail, not by this task's key and position.
                            notification.name = ((MessageInfo) fileInfo.first).getMsgId();
                            notification.start = ((MessageInfo) fileInfo.first).getIdInMail();
                            notification.info = (AttachmentInfo) fileInfo.second;
                            this.owner.handler.sendMessage(this.owner.handler.obtainMessage(3, notification));
                        }
                        return;
                    }
                }
                // Only ImapMessage sources can be fetched; any other source, like a null folder
                // below, ends with code 1001.
                if (!(this.source instanceof ImapMessage)) {
                    if (!Thread.interrupted()) {
                        PartInfo notification = new PartInfo();
                        notification.name = this.key;
                        notification.start = this.position;
                        notification.info = null;
                        notification.flags = 1001;
                        this.owner.handler.sendMessage(this.owner.handler.obtainMessage(3, notification));
                    }
                    return;
                }
                if (this.request == null) {
                    if (!Thread.interrupted()) {
                        PartInfo notification = new PartInfo();
                        notification.name = this.key;
                        notification.start = this.position;
                        notification.info = null;
                        notification.flags = 1001;
                        this.owner.handler.sendMessage(this.owner.handler.obtainMessage(3, notification));
                    }
                    return;
                }
                // retry the download with the configured delays until it succeeds or they run out
                for (int attempt = 0; !Thread.interrupted(); ) {
                    // A new writer is made for each attempt, so an errorCode from an earlier
                    // attempt is not carried over.
                    AttachmentWriter temp = new AttachmentWriter(this, this.account, (ImapMessage) this.source);
                    try {
                        ImapMessageFetchHelper.fetchAttachment(this.account, this.request,
                            ((ImapMessage) this.source).getImapUid(),
                            (MessageInfo) fileInfo.first, temp, 512);
                    } catch (ImapException imapError) {
                        // IMAP errors keep their own code, while any IOException becomes 1002;
                        // either one marks the attempt as failed.
                        temp.errorCode = imapError.errorCode;
                    } catch (IOException ioError) {
                        temp.errorCode = 1002;
                    }
                    // An errorCode of zero or below counts as success.
                    if (temp.errorCode <= 0) {
                        File tempFile = new File(temp.tempPath);
                        // If interrupted now, the downloaded temp file is removed and nothing is
                        // reported.
                        if (Thread.interrupted()) {
                            tempFile.delete();
                            return;
                        }

                        String filePath2 = null;
                        // Choosing the name and renaming happen under one shared lock, so another
                        // thread holding the same lock cannot take the same free name between the
                        // exists check and the rename.
                        synchronized (LightMailApplication.LOCK) {
                            // subject is the part's file name with illegal characters replaced,
                            // and its base name and extension drive the naming below.
                            String subject = FileUtil.replaceIllegalChars(((MessageInfo) fileInfo.first).getFileName());
                            String baseName = FileUtil.stripExtension(subject);
                            String ext = FileUtil.getFileExtension(subject);
                            File newFile;
                            // pick a file name that does not exist yet in the target directory
                            if (TextUtils.isEmpty(baseName)) {
                                // With no base name, a random UUID becomes the name, and the
                                // extension is kept if there is one.
                                filePath2 = temp.filePath + File.separator + UUID.randomUUID();
                                if (!TextUtils.isEmpty(ext)) {
                                    filePath2 = filePath2 + "." + ext;
                                }
                            } else {
                                // Suffix 0 tries the name as it is, then base-1.ext, base-2.ext
                                // and so on; with report.pdf and report-1.pdf taken, the file
                                // becomes report-2.pdf.
                                int suffix = 0;
                                while (true) {
                                    if (suffix > Integer.MAX_VALUE) {
                                        filePath2 = null;
                                        break;
                                    }
                                    if (suffix == 0) {
                                        filePath2 = temp.filePath + File.separator + subject;
                                        newFile = new File(filePath2);
                                        if (!newFile.exists()) {
                                            break;
                                        }
                                    } else {
                                        filePath2 = temp.filePath + File.separator + baseName + "-" + suffix;
                                        if (!TextUtils.isEmpty(ext)) {
                                            filePath2 = filePath2 + "." + ext;
                                        }
                                        newFile = new File(filePath2);
                                        if (!newFile.exists()) {
                                            break;
                                        }
                                    }
                                    ++suffix;
                                }
                            }
                            if (!TextUtils.isEmpty(filePath2)) {
                                File finalDest = new File(filePath2);
                                // If the rename fails, filePath2 becomes null and the result below
                                // carries no info.
                                if (!tempFile.renameTo(finalDest)) {
                                    filePath2 = null;
                                }
                            }
                            // After a successful rename the temp path no longer exists, so this
                            // delete only removes a temp file that could not be moved.
                            tempFile.delete();
                        }

                        // A cancelled task deletes the renamed file as well, so it leaves nothing
                        // behind and sends no message.
                        if (Thread.interrupted()) {
                            if (!TextUtils.isEmpty(filePath2)) {
                                new File(filePath2).delete();
                            }
                            return;
                        }
                        // flags stays 1001 even on success; the handler decides by whether info is
                        // non-null, and info is set only when a final path exists.
                        PartInfo result = new PartInfo();
                        result.name = this.key;
                        result.start = this.position;
                        result.info = null;
                        result.flags = 1001;
                        if (!TextUtils.isEmpty(filePath2)) {
                            // inJustDecodeBounds reads only the dimensions without decoding
                            // pixels; for a file that is not an image, width and height stay -1.
                            BitmapFactory.Options opts = new BitmapFactory.Options();
                            opts.inJustDecodeBounds = true;
                            opts.outWidth = -1;
                            opts.outHeight = -1;
                            try {
                                BitmapFactory.decodeFile(filePath2, opts);
                            } catch (Exception decodeError) {
                                opts.outWidth = -1;
                                opts.outHeight = -1;
                            }
                            long fileLength = new File(filePath2).length();
                            result.info = new AttachmentInfo(filePath2, fileLength, opts.outWidth, opts.outHeight);
                        }
                        if (Thread.interrupted()) {
                            if (!TextUtils.isEmpty(filePath2)) {
                                new File(filePath2).delete();
                            }
                            return;
                        }

                        this.owner.handler.sendMessage(this.owner.handler.obtainMessage(3, result));
                        return;
                    }

                    // The failed attempt's temp file is removed before retrying or giving up.
                    new File(temp.tempPath).delete();
                    // pushDelays sets the number of tries: with three delays there are four
                    // attempts, with sleeps of delays[0], [1] and [2] between them. The fourth
                    // failure reports its own errorCode.
                    if (attempt >= MailConfig.pushDelays.length) {
                        if (!Thread.interrupted()) {
                            PartInfo resultFail = new PartInfo();
                            resultFail.name = this.key;
                            resultFail.start = this.position;
                            resultFail.info = null;
                            resultFail.flags = temp.errorCode;
                            this.owner.handler.sendMessage(this.owner.handler.obtainMessage(3, resultFail));
                        }
                        return;
                    }
                    long delay = MailConfig.pushDelays[attempt++];
                    try {
                        Thread.sleep(delay);
                    } catch (InterruptedException interrupted) {
                        // An interrupted sleep ends the task with no report.
                        Thread.interrupted();
                        return;
                    }
                }
                return;
            }
            // Reached only when the database has no entry for the part, which is reported with
            // code 1001.
            if (!Thread.interrupted()) {
                PartInfo notification = new PartInfo();
                notification.name = this.key;
                notification.start = this.position;
                notification.info = null;
                notification.flags = 1001;
                this.owner.handler.sendMessage(this.owner.handler.obtainMessage(3, notification));
            }
        } catch (Throwable error) {
            // Any other Throwable is reported with code 1001, so the handler still removes the
            // loading task for this key.
            if (!(error instanceof InterruptedException)) {
                PartInfo result = new PartInfo();
                result.name = this.key;
                result.start = this.position;
                result.info = null;
                result.flags = 1001;
                this.owner.handler.sendMessage(this.owner.handler.obtainMessage(3, result));
            }
        }
    }
}
