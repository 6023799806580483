/*
 * Saves, deletes and shares the locally cached copies of mail attachments for an Activity, which
 * it uses for strings, toasts, dialogs and broadcasts. Saving, deleting and sharing each find an
 * attachment's cached file through MailContentCache by account, message id and id in mail, and
 * attachments without a cached entry are skipped or counted as failed. saveAttachments copies
 * files into the storage directory and returns a result that onSaveResult turns into a toast or a
 * one-button dialog. Copies run under a shared static lock, so choosing a free file name and
 * writing to it happen as one step.
 */
package com.syvafen.mail.helper;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Pair;

import com.syvafen.mail.R;
import app.attachment2.MailContentCache;
import app.dialog.ConfirmDialog;
import app.dialog.DialogButtonListener;
import app.dialog.DialogMode;
import app.mail.model.AttachmentInfo;
import com.syvafen.mail.util.FileUtil;
import com.syvafen.mail.util.PushStatistics;
import com.syvafen.mail.util.ShareUtils;
import com.syvafen.mail.util.ToastHelper;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import org.apache.commons.io.FileUtils;

public final class AttachmentActions {
	/**
	 * Shared by every instance and held across the free-name search and the copy in
	 * copyToPublicDir, so two saves cannot claim the same target name.
	 */
	public static final Object lock = new Object();
	private Activity activity;

	public AttachmentActions(Activity activity) {
		this.activity = activity;
	}

	/**
	 * 保存附件到公共目录
	 */
	public Pair<List<Pair<String, Boolean>>, Boolean> saveAttachments(
			Set<AttachmentInfo> attachments) {
		// Starts true and turns false once any attachment fails to copy; the Boolean in each pair
		// is the result of copyToPublicDir, which is true on success.
		boolean rc = true;
		List<Pair<String, Boolean>> saved = new ArrayList<Pair<String, Boolean>>(
				attachments.size());
		for (AttachmentInfo item : attachments) {
			boolean failed = copyToPublicDir(item);
			Pair<String, Boolean> pair = new Pair<String, Boolean>(item
					.getFileName(), failed);
			if (!failed) {
				rc = false;
				PushStatistics
						.recordEvent("attachment_management_save_attachment_fail");
			}
			saved.add(pair);
		}

		return new Pair<List<Pair<String, Boolean>>, Boolean>(saved, rc);
	}

	/**
	 * Expects the Pair built by saveAttachments; a true overall flag shows the storage path,
	 * otherwise the dialog title lists each file name whose pair holds false.
	 */
	public void onSaveResult(Object rc) {
		Pair<List<Pair<String, Boolean>>, Boolean> result = (Pair<List<Pair<String, Boolean>>, Boolean>) rc;
		if (result.second) {
			ToastHelper.showMessage(String.format(
					activity.getString(R.string.saving_success),
					FileUtil.getStorageDir().getAbsolutePath()), false);
		} else {
			StringBuilder sb = new StringBuilder();
			sb.append(activity.getString(R.string.saving_fail)).append("\n");
			for (Pair<String, Boolean> item : result.first) {
				if (!item.second) {
					sb.append(item.first).append("，");
				}
			}
			sb.append(activity.getString(R.string.saving_fail));

			Set<Integer> buttons = new HashSet<Integer>(1);
			buttons.add(Integer.valueOf(0));
			final ConfirmDialog dialog = new ConfirmDialog(activity,
					DialogMode.MODE_ONE_BUTTON, buttons);
			dialog.setTitle(sb.toString());
			dialog.setButtonText(Integer.valueOf(0),
					R.string.confirm_dialog_ok_text);
			dialog.setButtonListener(Integer.valueOf(0),
					new DialogButtonListener() {
						public void onButtonClick(ConfirmDialog dlg, int button) {
							dialog.dismiss();
						}
					});
			dialog.show();
		}
	}

	/**
	 * 删除附件的本地文件，外部存储未挂载时提示并中止
	 */
	public void moveAttachments(Set<AttachmentInfo> items) {
		// Storage state is checked before each deletion, so the loop stops at the first item found
		// while storage is not mounted and leaves the remaining items untouched.
		for (AttachmentInfo item : items) {
			if (!Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {
				ToastHelper
						.showMessage(
								activity.getString(R.string.attach_file_op_sdcard_move),
								true);
				break;
			}
			deleteLocalFile(item);
		}
	}

	/**
	 * 分享附件，需要打开系统的分享页面，只分享本地已有的附件
	 */
	public void shareAttachments(Set<AttachmentInfo> items) {
		// Only attachments with a cached local file produce a URI; if there are none, no chooser
		// is opened.
		ArrayList<Uri> uris = getAttachmentUris(items);
		if (!uris.isEmpty()) {
			Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
			intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
			intent.setType(getMimeType(items));
			intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			ShareUtils.startShareChooser(activity, intent);
		}
	}

	private String getMimeType(Set<AttachmentInfo> items) {
		String result = null;
		for (AttachmentInfo item : items) {
			MailContentCache mc = MailContentCache
					.getInstance(item.getAccountId());
			app.attachment2.AttachmentInfo info = mc
					.getFileInfo(item.getMsgId(), item.getIdInMail());
			if (null != info) {
				if (result == null) {
					result = item.getMimeType();
					if (info.height > 0 && info.width > 0) {
						result = "image";
					}
				} else if (result.equals("*")) {
					break;
				} else {
					boolean isImage = info.height > 0 && info.width > 0;
					result = (isImage && result.equalsIgnoreCase("image")) ? "image"
							: "*";
				}
			}
		}

		return result == null || result.equals("*") ? "*/*" : (result
				.toLowerCase() + "/*");
	}

	private ArrayList<Uri> getAttachmentUris(Set<AttachmentInfo> items) {
		ArrayList<Uri> uris = new ArrayList<Uri>(items.size());
		for (AttachmentInfo item : items) {
			MailContentCache mc = MailContentCache
					.getInstance(item.getAccountId());
			app.attachment2.AttachmentInfo info = mc
					.getFileInfo(item.getMsgId(), item.getIdInMail());
			if (null != info) {
				uris.add(Uri.fromFile(new File(info.fileName)));
			}
		}
		uris.trimToSize();
		return uris;
	}

	/**
	 * Returns true only when the cached file was copied and a media scan was requested; a missing
	 * cache entry, a null storage directory or a failed copy returns false.
	 */
	private boolean copyToPublicDir(AttachmentInfo item) {

		MailContentCache mc = MailContentCache
				.getInstance(item.getAccountId());
		app.attachment2.AttachmentInfo info = mc
				.getFileInfo(item.getMsgId(), item.getIdInMail());
		if (null != info) {
			File dir = FileUtil.getStorageDir();
			if (null != dir) {
				String prefix = dir.getAbsolutePath() + File.separator;

				// 需要加线程同步，同步范围为：文件重命名检查及复制
				String fileName = null;
				synchronized (lock) {
					File src = new File(info.fileName);
					String originalName = FileUtil.replaceIllegalChars(src
							.getName());
					String oriNoExt = FileUtil.stripExtension(originalName);
					String oriExt = FileUtil.getFileExtension(originalName);

					// 文件名为空时，使用随机文件名
					if (TextUtils.isEmpty(oriNoExt)) {
						String random = UUID.randomUUID().toString();
						fileName = prefix + random;
						if (!TextUtils.isEmpty(oriExt)) {
							fileName = fileName + "." + oriExt;
						}
					} else {
						// Tries the cleaned original name first, then adds -1, -2 and so on before
						// the extension until a name is free; with report.pdf and report-1.pdf
						// present, the copy becomes report-2.pdf.
						int i = 0;
						while (i <= Integer.MAX_VALUE) {
							if (i == 0) {
								fileName = prefix + originalName;
								if (!new File(fileName).exists()) {
									break;
								}
							} else {
								fileName = prefix + oriNoExt + "-" + i;
								if (!TextUtils.isEmpty(oriExt)) {
									fileName = fileName + "." + oriExt;
								}
								if (!new File(fileName).exists()) {
									break;
								}
							}
							i++;
						}
						if (i > Integer.MAX_VALUE) {
							fileName = null;
						}
					}
					// 找到可用文件名的情况下，才复制文件
					if (!TextUtils.isEmpty(fileName)) {
						try {
							FileUtils.copyFile(src, new File(fileName));
						} catch (IOException e) {
							// Clearing the name makes the caller skip the media scan and report
							// failure.
							fileName = null;
						}
					}
				}

				if (null != fileName) {
					Intent intent = new Intent(
							Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
							Uri.fromFile(new File(fileName)));
					activity.sendBroadcast(intent);
					return true;
				}
			}
		}

		return false;
	}

	/**
	 * 删除本地的临时文件
	 */
	private boolean deleteLocalFile(AttachmentInfo item) {
		MailContentCache mc = MailContentCache
				.getInstance(item.getAccountId());
		app.attachment2.AttachmentInfo info = mc
				.getFileInfo(item.getMsgId(), item.getIdInMail());
		// No cache entry counts as success because there is no local file to delete; otherwise the
		// result of FileUtil.deleteFile is returned.
		return null == info ? true : FileUtil.deleteFile(new File(
				info.fileName));
	}
}
