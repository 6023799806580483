/*
 * Toggles the update download from the button. It either cancels a running download, or records
 * the choice to update and starts one. Then it flips the fragment's downloading flag and redraws.
 */
package app.ui;

import android.view.View;

import com.syvafen.mail.helper.UpdateChoice;
import com.syvafen.mail.util.PushStatistics;

class DownloadClickListener implements View.OnClickListener {
    final VersionUpdateFragment fragment;

    DownloadClickListener(VersionUpdateFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        if (fragment.downloading) {
            fragment.downloadManager.cancelDownload();
        } else {
            fragment.downloadManager.setUpdateStatus(fragment.updateInfo.serverInfo.versionCode, UpdateChoice.UPDATE);
            PushStatistics.recordEvent("update_download_new_version_by_user");
            fragment.downloadManager.startDownload();
        }

        // The flag is flipped before showUpdate, so the redraw picks the new button text and
        // progress view.
        fragment.downloading = !fragment.downloading;
        fragment.showUpdate(fragment.downloadManager.getDownloadProgress());
    }
}
