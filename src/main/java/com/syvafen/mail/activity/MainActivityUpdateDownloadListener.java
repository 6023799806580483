/*
 * Handles the download button of the update dialog: it records UPDATE for the server version code,
 * queues the download on the main handler, logs a statistics event and dismisses the update
 * dialog.
 */
package com.syvafen.mail.activity;

import app.dialog.ConfirmDialog;
import app.dialog.DialogButtonListener;

import com.syvafen.mail.helper.UpdateChoice;
import com.syvafen.mail.helper.UpdateInfo;
import com.syvafen.mail.util.PushStatistics;

class MainActivityUpdateDownloadListener
	implements DialogButtonListener
{
	final MainActivity mainActivity;
	final UpdateInfo updateInfo;
	
	MainActivityUpdateDownloadListener(MainActivity mainActivity, UpdateInfo updateInfo)
	{
		this.mainActivity = mainActivity;
		this.updateInfo = updateInfo;
	}
	
	@Override
	public void onButtonClick(ConfirmDialog dialog, int which)
	{
		// The choice is stored before the download is queued, so it is already saved when
		// startDownload runs.
		mainActivity.updateManager.setUpdateStatus(updateInfo.serverInfo.versionCode, UpdateChoice.UPDATE);
		// startDownload is posted rather than called directly. It runs after this handler has
		// returned.
		mainActivity.mainHandler.post(new MainActivityUpdateDownloadRunnable(this));
		PushStatistics.recordEvent("update_push_new_version_by_server_download");
		mainActivity.dismissUpdateDialog();
	}
}
