/*
 * Copies a message's downloaded attachment files into a per-account attachment directory, records
 * the resulting paths, and then appends the message to an IMAP folder on the server. run walks the
 * key-to-path SparseArray and rewrites each entry whose file lies outside both the attachment and
 * the optimizing directories to point at its new copy. It hands the paths to the cache's
 * attachment loader twice: first as stored files, then as the paths used for the append, which are
 * compressed images in Optimizing load mode. However run ends, it sends a what=2 message to the
 * cache handler, with arg1 1 only when the append call returned.
 */
package account;

import android.text.TextUtils;
import android.util.SparseArray;

import com.syvafen.mail.application.LightMailApplication;
import com.syvafen.mail.util.FileUtil;
import com.syvafen.mail.util.MailComposeUtils;

import app.imap.ImapException;
import app.mail.model.Account;
import app.mail.model.LoadMode;
import app.mail.model.MailFolder;
import app.mail.model.MailMessage;
import app.mail.model.MessageBody;
import app.mail.model.MessageDetail;
import app.mail.parser.ImapMailServerAccess;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.apache.commons.io.FileUtils;

class AttachmentCopier implements Runnable {

    final AccountMailCache mailCache;
    final Account account;
    final MailFolder folder;
    final MessageBody message;
    final MessageDetail body;
    /**
     * Maps integer keys to file path strings; run replaces values with the copied paths and passes
     * this same array to the loader.
     */
    final SparseArray results;

    AttachmentCopier(AccountMailCache mailCache, Account account, SparseArray results,
                     MessageBody message, MailFolder folder, MessageDetail body) {
        this.mailCache = mailCache;
        this.account = account;
        this.folder = folder;
        this.message = message;
        this.results = results;
        this.body = body;
    }

    @Override
    public void run() {
        boolean success = false;
        Throwable throwable = null;
        try {
            String accountPathName = account.getEmailAddrHeader() + "@" + account.getEmailAddrTail();
            File accountDir = FileUtil.getAttachmentDir(accountPathName + File.separator + accountPathName);
            String attDir = accountDir != null ? accountDir.getAbsolutePath() : null;
            // A trailing separator makes the startsWith tests below match only files inside the
            // directory and lets file names be appended directly; when the directory is null,
            // attDir stays null and no file is copied.
            if (accountDir != null && !attDir.endsWith(File.separator)) {
                attDir += File.separator;
            }

            File optmiziningDir = FileUtil.getOptimizingFileDir();
            String oPath = optmiziningDir != null ? optmiziningDir.getAbsolutePath() : null;
            if (optmiziningDir != null && !oPath.endsWith(File.separator)) {
                oPath += File.separator;
            }

            for (int i = 0; i < results.size(); i++) {
                int k = results.keyAt(i);
                String v = (String) results.valueAt(i);
                final String filePath = v;
                // A file is copied only when both directories are available and it is not already
                // under either one; otherwise its path is kept unchanged.
                if (accountDir != null && optmiziningDir != null
                        && !filePath.startsWith(attDir) && !filePath.startsWith(oPath)) {
                    // 复制到附件目录里
                    synchronized (LightMailApplication.LOCK) {
                        // Choosing the free name and copying it inside one synchronized block
                        // keeps other code that locks LightMailApplication.LOCK from taking the
                        // same name between the exists check and the copy. v is cleared first so
                        // that only a chosen, successfully copied target replaces the entry.
                        v = null;
                        File file = new File(filePath);
                        // replaceIllegalChars runs before the split, so both the kept name and the
                        // numbered variants use the cleaned name.
                        String fileName = FileUtil.replaceIllegalChars(file.getName());
                        String name = FileUtil.stripExtension(fileName);
                        String extension = FileUtil.getFileExtension(fileName);
                        // With no base name, a random UUID is used and the extension is kept if
                        // there is one; no existence check is made for this name.
                        if (TextUtils.isEmpty(name)) {
                            name = UUID.randomUUID().toString();
                            v = attDir + name;
                            if (!TextUtils.isEmpty(extension)) {
                                v += "." + extension;
                            }
                        } else {
                            // Index 0 tries the cleaned original name, and each later index tries
                            // "name-index.ext". For example, with report.pdf and report-1.pdf
                            // present, the copy becomes report-2.pdf; the loop ends at the first
                            // path that does not exist.
                            for (int index = 0; index <= Integer.MAX_VALUE; index++) {
                                if (index == 0) {
                                    // 先尝试保持文件原名，重名时再添加序号
                                    v = attDir + fileName;
                                    file = new File(v);
                                    if (!file.exists()) {
                                        break;
                                    }
                                    continue;
                                }
                                v = attDir + name + "-" + index;
                                if (!TextUtils.isEmpty(extension)) {
                                    v += "." + extension;
                                }
                                file = new File(v);
                                if (!file.exists()) {
                                    break;
                                }
                            }
                        }
                        if (!TextUtils.isEmpty(v)) {
                            try {
                                // 拷贝文件
                                FileUtils.copyFile(new File(filePath), new File(v));
                            } catch (IOException ioe) {
                                // 拷贝失败时删除目标文件
                                file = new File(v);
                                // Deleting the partial target frees the name again, and the null v
                                // keeps the entry on its source path.
                                file.delete();
                                v = null;
                            }
                        }
                    }
                    // put with a key already present replaces the value at the same index, so the
                    // outer index loop over results stays valid.
                    if (!TextUtils.isEmpty(v)) {
                        // 拷贝成功后替换列表
                        results.put(k, v);
                    }
                }
            }
            // 保存附件路径
            mailCache.attachmentLoader.putAttachmentFiles(message.getTitle(), results);
            Map copyMap = new HashMap();
            // In Optimizing mode each path is replaced by the result of compressImageFile, while
            // results keeps the uncompressed copies already handed to putAttachmentFiles.
            if (message.getLoadMode().equals(LoadMode.Optimizing)) {
                for (int i = 0; i < results.size(); i++) {
                    final String filePath = (String) results.valueAt(i);
                    String mScaledPath = MailComposeUtils.compressImageFile(filePath);
                    copyMap.put(results.keyAt(i), mScaledPath);
                }
            } else {
                for (int i = 0; i < results.size(); i++) {
                    copyMap.put(results.keyAt(i), results.valueAt(i));
                }
            }
            // 保存附件内容
            mailCache.attachmentLoader.putAttachmentPaths(message.getTitle(), copyMap);
            // Without stored content nothing is appended and success stays false, so the handler
            // still receives a failure report.
            MailMessage mailMessage = mailCache.messageStore.getContent(message.getTitle());
            if (mailMessage != null) {
                // The title fills both of the positions after the folder. The server append
                // receives copyMap, so in Optimizing mode it uses the compressed paths.
                ImapMailServerAccess.appendMessageIfNotExisted(account, folder, message.getTitle(),
                        message.getTitle(), message.getRelativeType(),
                        message.isUnread(), message.isFlagged(), message.getFrom(), message.getTo(),
                        message.getCc(), message.getBcc(), message.getDate(),
                        message.getSubject(),
                        mailMessage.getContent(), mailMessage.getSignature(), mailMessage.isWithFooter(),
                        body.getAttachments(), copyMap, mailMessage.getOriginalFrom(),
                        mailMessage.getOriginalTo(), mailMessage.getOriginalCc(), mailMessage.getOriginalDate(),
                        mailMessage.getOriginalSubject(), mailMessage.getOriginalPlainText(), mailMessage.getRelativeRawMsgId(),
                        mailMessage.getOriginalRawHtml(), mailMessage.getAttachmentInfos());
                success = true;
            }

        } catch (ImapException ie) {
        } catch (IOException ignored) {
        } catch (Throwable t) {
            // IMAP and I/O failures are dropped silently, and any other Throwable is only kept in
            // a local variable; success is set only as the last statement of the try, so any
            // exception leaves it false.
            throwable = t;
        } finally {
            // The finally block sends one what=2 report with arg1 1 or 0 and the MessageBody as
            // obj; SyncHandler case 2 uses these to finish the move.
            mailCache.handler.sendMessage(mailCache.handler.obtainMessage(2, success ? 1 : 0, 0, message));
        }
    }
}
