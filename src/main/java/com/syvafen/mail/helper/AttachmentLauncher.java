/*
 * Opens a mail attachment in the file viewer, starting from any of three source lists. Each method
 * builds a list of viewer attachment entries and finds the chosen entry's position in that list.
 * It then checks the storage directory and the attachment unpack directory, maps the current app
 * theme to a viewer theme code, and passes everything to FileOpener as a ListInfo. Every failure
 * path shows a toast and returns false; the result is true only when FileOpener reports success.
 */
package com.syvafen.mail.helper;

import com.syvafen.mail.R;
import com.syvafen.mail.activity.BaseActivity;
import app.attachment2.MailContentCache;
import app.filebrowser.FileOpener;
import app.mail.model.AttachmentInfo;
import app.mail.model.MessageInfo;
import app.model.ListInfo;
import app.theme.ThemeManager;
import com.syvafen.mail.application.LightMailApplication;
import com.syvafen.mail.util.FileUtil;
import com.syvafen.mail.util.ToastHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public final class AttachmentLauncher {
    /**
     * Every AttachmentData is converted one to one, so the caller's selectedIndex can be passed
     * through unchanged. Returns false after a toast when the arguments are invalid or either
     * directory is unavailable.
     */
    public static boolean openAttachment(BaseActivity activity, List<AttachmentData> attachmentList, int selectedIndex) {
        boolean success = false;

        // Null arguments, an empty list and an index outside 0..size-1 all lead to the generic
        // open error rather than an exception.
        if ((activity != null) && (attachmentList != null) && !attachmentList.isEmpty() && (selectedIndex >= 0) && (selectedIndex < attachmentList.size())) {
            ArrayList<app.model.AttachmentInfo> attachments = new ArrayList<>();

            for (AttachmentData data : attachmentList)
                attachments.add(new app.model.AttachmentInfo(data.name, data.path, data.mimeType, data.extraInfo));

            // Both directories must exist before the viewer opens; a null from either shows the
            // same "no sdcard" message.
            File storageDir = FileUtil.getStorageDir();

            if (storageDir == null) {
                ToastHelper.showMessage(LightMailApplication.getInstance().getString(R.string.open_attachment_error_no_sdcard), true);
            } else {
                File attachmentDir = FileUtil.getAttachmentUnpackDir();

                if (attachmentDir == null) {
                    ToastHelper.showMessage(LightMailApplication.getInstance().getString(R.string.open_attachment_error_no_sdcard), true);
                } else {
                    // viewer theme code for the current app theme
                    int themeId = 1;

                    // Theme id 0 maps to viewer code 1, id 1 to code 3 and id 2 to code 2. Any
                    // other id keeps the default of 1.
                    switch (ThemeManager.getInstance().getThemeId()) {
                        case 0:
                            themeId = 1;
                            break;
                        case 1:
                            themeId = 3;
                            break;
                        case 2:
                            themeId = 2;
                    }

                    // The viewer receives the storage root, the position to show first, the whole
                    // list for paging, and the unpack directory.
                    success = FileOpener.open(activity, new ListInfo(themeId, storageDir.getAbsolutePath(), selectedIndex, attachments, attachmentDir.getAbsolutePath()));
                }
            }
        } else {
            ToastHelper.showMessage(LightMailApplication.getInstance().getString(R.string.open_attachment_error), true);
        }

        return success;
    }

    /**
     * Only attachments that the account's MailContentCache already holds as a file go into the
     * viewer list, so the target index has to be remapped. For example, with three attachments
     * where the first is not cached, a targetIndex of 2 becomes selectedIndex 1. If the target
     * itself is not cached, selectedIndex stays -1 and the generic error toast is shown.
     */
    public static boolean openSelectedAttachment(BaseActivity activity, List<AttachmentInfo> attachments, int targetIndex) {
        boolean success = false;

        if ((activity != null) && (attachments != null) && !attachments.isEmpty() && (targetIndex >= 0) && (targetIndex < attachments.size())) {
            AttachmentInfo targetAttachment = attachments.get(targetIndex);
            ArrayList<app.model.AttachmentInfo> mailAttachments = new ArrayList<>();
            int selectedIndex = -1;
            // currentIndex counts only the entries that were added, so it matches positions in
            // mailAttachments and not in attachments.
            int currentIndex = 0;

            for (AttachmentInfo info : attachments) {
                if (info != null) {
                    app.attachment2.AttachmentInfo attachment = MailContentCache.getInstance(info.getAccountId()).getFileInfo(info.getMsgId(), info.getIdInMail());

                    // The viewer entry uses the display file name from the mail model but the path
                    // from the cache, and it passes the MIME subtype as the extra info.
                    if (attachment != null) {
                        mailAttachments.add(new app.model.AttachmentInfo(info.getFileName(), attachment.fileName, info.getMimeType(), info.getMimeSubType()));

                        // The first entry equal to the target wins, so equal duplicates later in
                        // the list do not move the selection.
                        if ((selectedIndex < 0) && info.equals(targetAttachment))
                            selectedIndex = currentIndex;

                        ++currentIndex;
                    }
                }
            }

            // A negative index here means the target was null or not cached, so the viewer is not
            // opened.
            if (selectedIndex < 0) {
                ToastHelper.showMessage(LightMailApplication.getInstance().getString(R.string.open_attachment_error), true);
            } else {
                File storageDir = FileUtil.getStorageDir();

                if (storageDir == null) {
                    ToastHelper.showMessage(LightMailApplication.getInstance().getString(R.string.open_attachment_error_no_sdcard), true);
                } else {
                    File dir = FileUtil.getAttachmentUnpackDir();

                    if (dir == null) {
                        ToastHelper.showMessage(LightMailApplication.getInstance().getString(R.string.open_attachment_error_no_sdcard), true);
                    } else {
                        // viewer theme code for the current app theme
                        int type = 1;

                        switch (ThemeManager.getInstance().getThemeId()) {
                            case 0:
                                type = 1;
                                break;
                            case 1:
                                type = 3;
                                break;
                            case 2:
                                type = 2;
                        }

                        success = FileOpener.open(activity, new ListInfo(type, storageDir.getAbsolutePath(), selectedIndex, mailAttachments, dir.getAbsolutePath()));
                    }
                }
            }
        } else {
            ToastHelper.showMessage(LightMailApplication.getInstance().getString(R.string.open_attachment_error), true);
        }

        return success;
    }

    /**
     * Mirrors openSelectedAttachment but takes MessageInfo items. Skipped null or uncached entries
     * shift the index in the same way, and a target that is not cached also ends with the error
     * toast.
     */
    public static boolean openSelectedItem(BaseActivity activity, List<MessageInfo> messages, int targetIndex) {
        boolean success = false;

        if ((activity != null) && (messages != null) && !messages.isEmpty() && (targetIndex >= 0) && (targetIndex < messages.size())) {
            MessageInfo targetMessage = messages.get(targetIndex);
            ArrayList<app.model.AttachmentInfo> attachments = new ArrayList<>();
            int selectedIndex = -1;
            int currentIndex = 0;

            for (MessageInfo message : messages) {
                if (message != null) {
                    // Each item looks up its own account's cache, so one list can mix accounts.
                    app.attachment2.AttachmentInfo attachment = MailContentCache.getInstance(message.getAccountId()).getFileInfo(message.getMsgId(), message.getIdInMail());

                    if (attachment != null) {
                        attachments.add(new app.model.AttachmentInfo(message.getFileName(), attachment.fileName, message.getMimeType(), message.getMimeSubType()));

                        if ((selectedIndex < 0) && message.equals(targetMessage))
                            selectedIndex = currentIndex;

                        ++currentIndex;
                    }
                }
            }

            if (selectedIndex < 0) {
                ToastHelper.showMessage(LightMailApplication.getInstance().getString(R.string.open_attachment_error), true);
            } else {
                File storageDir = FileUtil.getStorageDir();

                if (storageDir == null) {
                    ToastHelper.showMessage(LightMailApplication.getInstance().getString(R.string.open_attachment_error_no_sdcard), true);
                } else {
                    File attachmentDir = FileUtil.getAttachmentUnpackDir();

                    if (attachmentDir == null) {
                        ToastHelper.showMessage(LightMailApplication.getInstance().getString(R.string.open_attachment_error_no_sdcard), true);
                    } else {
                        // viewer theme code for the current app theme
                        int themeId = 1;

                        switch (ThemeManager.getInstance().getThemeId()) {
                            case 0:
                                themeId = 1;
                                break;
                            case 1:
                                themeId = 3;
                                break;
                            case 2:
                                themeId = 2;
                        }

                        success = FileOpener.open(activity, new ListInfo(themeId, storageDir.getAbsolutePath(), selectedIndex, attachments, attachmentDir.getAbsolutePath()));
                    }
                }
            }
        } else {
            ToastHelper.showMessage(LightMailApplication.getInstance().getString(R.string.open_attachment_error), true);
        }

        return success;
    }
}
