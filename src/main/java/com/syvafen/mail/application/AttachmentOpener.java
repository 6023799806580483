/*
 * Handles requests to open a local file in another app, received through OpenListener. It checks
 * the activity and path, confirms the file exists and normalizes the caller's MIME parts. It
 * prefers the type FileUtil derives from the file, falling back to the caller's parts or
 * application/octet-stream. It then builds an ACTION_VIEW intent and asks the package manager for
 * matching activities. With none it records a statistics event and shows a toast; otherwise it
 * starts the activity and tells the lock manager to skip its next lock.
 */
package com.syvafen.mail.application;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Pair;

import app.filebrowser.OpenListener;

import com.syvafen.mail.R;
import com.syvafen.mail.helper.AppLockManager;
import com.syvafen.mail.util.FileUtil;
import com.syvafen.mail.util.PushStatistics;
import com.syvafen.mail.util.ToastHelper;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

class AttachmentOpener implements OpenListener {
    private final LightMailApplication application;
    AttachmentOpener(LightMailApplication application) {
        this.application = application;
    }

    /**
     * Returns true only when an activity was started; every false return first shows the same
     * can-not-open toast.
     */
    @Override
    public boolean onOpen(Activity activity, String path, String mainMineType,
            String subMimeType) {

        // 参数无效时提示无法打开附件
        if (activity == null || TextUtils.isEmpty(path)) {
            ToastHelper.showMessage(
                    application.getString(R.string.can_not_find_software_to_open_attachment), true);
            return false;
        }

        File file = new File(path); // 附件文件

        // 文件不存在
        if (!file.exists()) {
            ToastHelper.showMessage(
                    application.getString(R.string.can_not_find_software_to_open_attachment), true);
            return false;
        }

        if (mainMineType != null) {
            mainMineType = mainMineType.trim().toLowerCase(Locale.US);
        }
        if (subMimeType != null) {
            subMimeType = subMimeType.trim().toLowerCase(Locale.US);
        }

        Pair<String, String> fileMimeType = FileUtil.getMimeType(file);
        if (fileMimeType == null) {
            // The caller's parts are used only when both are non-empty after trimming; e.g. "
            // Image " and "PNG" give image/png, but "image" with a null sub type gives
            // application/octet-stream.
            if (TextUtils.isEmpty(mainMineType) || TextUtils.isEmpty(subMimeType)) {
                mainMineType = "application";
                subMimeType = "octet-stream";
            }
            fileMimeType = Pair.create(mainMineType, subMimeType);
        }

        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(file), fileMimeType.first + "/"
                + fileMimeType.second);

        PackageManager packageManager = activity.getPackageManager();
        // An empty list here means startActivity would throw ActivityNotFoundException, so that
        // case is handled before any start.
        List<ResolveInfo> infos = packageManager
                .queryIntentActivities(intent, 0);

        // 没有响应Intent.ACTION_VIEW的第三方软件
        if (infos.isEmpty()) {

            // Any Throwable from building or sending the event is swallowed, so the toast and the
            // false return still follow.
            try {
                // 记录无法打开的附件类型
                HashMap<String, String> mailMap = new HashMap<String, String>();
                mailMap.put("file_ext_and_mime", FileUtil.getFileExtension(file.getName()) + " -- "
                        + fileMimeType.first + "/" + fileMimeType.second);
                PushStatistics.recordEventWithParams("no_3th_app_to_open_attachment", mailMap);
            } catch (Throwable e) {
                // 记录失败，什么也不做
            }

            ToastHelper.showMessage(
                    application.getString(R.string.can_not_find_software_to_open_attachment), true);
            return false;
        } else {
            activity.startActivity(intent);
            // Opening the attachment takes the user away from the app.
            AppLockManager.INSTANCE.skipNextLock();
            return true;
        }
    }
}
