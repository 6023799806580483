/*
 * Forwards download manager callbacks to VersionUpdateFragment. Progress updates the ring, and a
 * finished file is offered for install. An error shows a toast and returns the fragment to the
 * idle state.
 */
package app.ui;

import com.syvafen.mail.R;
import com.syvafen.mail.helper.DownloadCallback;
import com.syvafen.mail.util.ToastHelper;

import java.io.File;

class DownloadListener implements DownloadCallback {
    final VersionUpdateFragment fragment;

    DownloadListener(VersionUpdateFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onDownloadStart() {
    }

    @Override
    public void onProgress(int totalProgress, long currLen, long apkSize) {
        fragment.updateProgress(totalProgress);
    }

    @Override
    public void onDownloaded(File apkFile) {
        fragment.installApk(apkFile);
    }

    @Override
    public void onCancel() {
    }

    @Override
    public void onError(int errorCode) {
        // 1003: not enough space on the sdcard
        if (errorCode == 1003) {
            ToastHelper.showMessage(fragment.getString(R.string.error_msg_sdcard_not_enough), true);
        } else {
            ToastHelper.showMessage(fragment.getString(R.string.error_msg_default_download_fail), true);
        }

        // The flag is cleared before showUpdate, so the idle button text and image are shown. The
        // -1 is never drawn, because updateProgress ignores progress when not downloading.
        fragment.downloading = false;
        fragment.showUpdate(-1);
    }
}
