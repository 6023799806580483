/*
 * Copies a message's attachments into the account's attachment cache, records both the cached
 * paths and the paths to send, then sends the message over SMTP with timed retries and posts the
 * outcome to controller.handler. Name picking and copying run under LightMailApplication.LOCK, so
 * the exists check and the copy happen as one step for every task holding that lock. Cancellation,
 * by interruption or OutputCancelledException, posts message 5 with the folder and returns without
 * a result message. Every other path, including a swallowed Throwable, ends by posting message 3
 * with arg1 1 if sent, else 0, and arg2 the last error code.
 */
package account;

import android.text.TextUtils;
import android.util.SparseArray;

import app.config.MailConfig;
import app.imap.ImapException;
import app.mail.model.Account;
import app.mail.model.LoadMode;
import app.mail.model.MailMessage;
import app.mail.model.MessageDetail;
import app.mail.model.RelativeMessage;
import app.mail.parser.SmtpMailServerAccess;
import app.mime.OutputCancelledException;
import com.syvafen.mail.application.LightMailApplication;
import com.syvafen.mail.util.FileUtil;
import com.syvafen.mail.util.MailComposeUtils;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.apache.commons.io.FileUtils;

class CacheSyncTask implements Runnable {
	
	final ProgressReporter listener;
	final AccountMailCache controller;
	
	final Account account;
	final MessageDetail options;
	final RelativeMessage folder;
	final SparseArray attachmentPaths;
	
	CacheSyncTask(AccountMailCache controller, Account account, SparseArray attachmentPaths,
			RelativeMessage folder, MessageDetail options, ProgressReporter listener) {
		this.controller = controller;
		this.account = account;
		this.attachmentPaths = attachmentPaths;
		this.folder = folder;
		this.options = options;
		this.listener = listener;
	}
	
	@Override
	public void run() {
		boolean sent = false;
		// Stays 1001 when no attempt sets a code, for instance when the message store has no
		// content for the title or an early step throws.
		int errorCode = 1001;
		try {
			// 复制附件文件到附件缓存目录
			String emailAddrHeader = account.getEmailAddrHeader();
			String emailAddrTail = account.getEmailAddrTail();
			
			String accountName = emailAddrHeader + "@" + emailAddrTail;
			String path = accountName + File.separator + accountName;
			
			File attachmentDir = FileUtil.getAttachmentDir(path);
			
			String attachmentPath = null;
			if (attachmentDir != null) {
				attachmentPath = attachmentDir.getAbsolutePath();
				// A trailing separator lets the startsWith checks below match only paths inside
				// this directory and lets file names be appended directly.
				if (!attachmentPath.endsWith(File.separator))
					attachmentPath += File.separator;
			}
			
			File optimizingDir = FileUtil.getOptimizingFileDir();
			
			String optimizingPath = null;
			if (optimizingDir != null) {
				optimizingPath = optimizingDir.getAbsolutePath();
				if (!optimizingPath.endsWith(File.separator))
					optimizingPath += File.separator;
			}
			
			for (int i = 0; i < attachmentPaths.size(); i++) {
				int key = attachmentPaths.keyAt(i);
				String value = (String) attachmentPaths.valueAt(i);
				// If either directory is unavailable, every entry keeps its original path.
				if (attachmentDir == null || optimizingDir == null || value.startsWith(attachmentPath) ||
						value.startsWith(optimizingPath)) continue; // assume the attachment is cached
				String newPath = null;
				synchronized (LightMailApplication.LOCK) {
					File oldFile = new File(value);
					String name = oldFile.getName();
					name = FileUtil.replaceIllegalChars(name);
					String prefix = FileUtil.stripExtension(name); // 去除扩展名的部分
					String ext = FileUtil.getFileExtension(name); // 扩展名
					// An empty stem gets a random UUID name, keeping any extension, e.g.
					// <uuid>.pdf.
					if (TextUtils.isEmpty(prefix)) {
						newPath = attachmentPath + UUID.randomUUID();
						if (!TextUtils.isEmpty(ext))
							newPath += "." + ext;
					}
					else {
						// Tries the plain name first, then stem-1, stem-2 and so on with the
						// extension re-added: if report.pdf exists the copy becomes report-1.pdf.
						findName: {
							for (int j = 0; j <= Integer.MAX_VALUE; j++) {
								if (j == 0) {
									newPath = attachmentPath + name;
									if (!new File(newPath).exists())
										break findName; // find the unused file name
								}
								else {
									newPath = attachmentPath + prefix + "-" + j;
									if (!TextUtils.isEmpty(ext))
										newPath += "." + ext;
									if (!new File(newPath).exists())
										break findName; // find the unused file name
								}
							}
							newPath = null;
						}
					}
					// 附件拷贝
					if (!TextUtils.isEmpty(newPath)) {
						try {
							FileUtils.copyFile(oldFile, new File(newPath));
						} catch (IOException e) {
							// A failed copy removes any partial file and leaves the entry pointing
							// at the source file.
							new File(newPath).delete();
							newPath = null;
						}
					}
				}
				if (!TextUtils.isEmpty(newPath)) {
					// Writes the cached path back into the SparseArray passed to the constructor,
					// so it is changed in place.
					attachmentPaths.put(key, newPath);
				}
			}
			
			// 保存附件路径
			controller.attachmentLoader.putAttachmentFiles(folder.getTitle(), attachmentPaths);
			
			// The paths handed to the sender: in Optimizing mode each is replaced by the
			// compressImageFile result, otherwise they equal the cached paths.
			Map<Integer, String> attachmentPathsMap = new HashMap<Integer, String>();
			if (folder.getLoadMode().equals(LoadMode.Optimizing)) {
				for (int i = 0; i < attachmentPaths.size(); i++) {
					String currentPath = (String) attachmentPaths.valueAt(i);
					String newPath = MailComposeUtils.compressImageFile(currentPath);
					attachmentPathsMap.put(attachmentPaths.keyAt(i), newPath);
				}
			}
			else {
				for (int i = 0; i < attachmentPaths.size(); i++) {
					attachmentPathsMap.put(attachmentPaths.keyAt(i), (String) attachmentPaths.valueAt(i));
				}
			}

			controller.attachmentLoader.putAttachmentPaths(folder.getTitle(), attachmentPathsMap);

			// 存在原邮件时才发送
			MailMessage original = controller.messageStore.getContent(folder.getTitle());
			if (original != null) {
				int retried = 0;
				// 发送失败时按间隔重试
				while (true) {
					// Checked before each attempt, so an interrupt between retries cancels the
					// send.
					if (Thread.interrupted()) {
						// 5: 发送已取消
						controller.handler.sendMessage(controller.handler.obtainMessage(
								5, folder));
						return;
					}
					try {
						SmtpMailServerAccess.sendMessage(account,
								folder.getRelativeType(),
								folder.getTitle(),
								folder.getFrom(),
								folder.getTo(),
								folder.getCc(),
								folder.getBcc(),
								folder.getDate(),
								folder.getSubject(),
								original.getContent(),
								original.getSignature(),
								original.isWithFooter(),
								options.getAttachments(),
								attachmentPathsMap,
								original.getOriginalFrom(),
								original.getOriginalTo(),
								original.getOriginalCc(),
								original.getOriginalDate(),
								original.getOriginalSubject(),
								original.getOriginalPlainText(),
								original.getRelativeRawMsgId(),
								original.getOriginalRawHtml(),
								original.getAttachmentInfos(),
								listener);
						sent = true;
						break;
					}
					catch (OutputCancelledException e) {
						controller.handler.sendMessage(controller.handler.obtainMessage(
								5, folder));
						return;
					}
					catch (ImapException e) {
						// The last failing code is what message 3 reports once retries run out.
						errorCode = e.errorCode;
						// 此错误码不再重试
						if (errorCode == 2022)
							break;
					}
					catch (IOException e) {
						errorCode = 1002;
					}
					// A failed attempt waits retryDelays[retried] and tries again; with three
					// delays there are at most four attempts before the loop gives up.
					if (!sent && retried < MailConfig.retryDelays.length) {
						try {
							Thread.sleep(MailConfig.retryDelays[retried]);
							retried++;
						} catch (InterruptedException e) {
							// An interrupt while waiting counts as a cancellation.
							controller.handler.sendMessage(controller.handler.obtainMessage(
									5, folder));
							return;
						}
					}
					else {
						break;
					}
				}
			}
		}
		catch (Throwable e) {
			// 出错时按发送失败上报
		}
		// 3: 发送结果
		controller.handler.sendMessage(controller.handler.obtainMessage(3,
				sent ? 1 : 0, errorCode, folder));
	}
}
