/*
 * Handles the ignore button of the update dialog. It stores IGNORE against the offered server
 * version code, so the choice is keyed by that version, then logs a statistics event and dismisses
 * the dialog.
 */
package com.syvafen.mail.activity;

import app.dialog.ConfirmDialog;
import app.dialog.DialogButtonListener;

import com.syvafen.mail.helper.UpdateChoice;
import com.syvafen.mail.helper.UpdateInfo;
import com.syvafen.mail.util.PushStatistics;

class MainActivityUpdateIgnoreListener
	implements DialogButtonListener
{
	final MainActivity mainActivity;
	final UpdateInfo updateInfo;
	
	MainActivityUpdateIgnoreListener(MainActivity mainActivity, UpdateInfo updateInfo)
	{
		this.mainActivity = mainActivity;
		this.updateInfo = updateInfo;
	}
	
	@Override
	public void onButtonClick(ConfirmDialog dialog, int which)
	{
		mainActivity.updateManager.setUpdateStatus(updateInfo.serverInfo.versionCode, UpdateChoice.IGNORE);
		PushStatistics.recordEvent("update_push_new_version_by_server_ignore");
		mainActivity.dismissUpdateDialog();
	}
}
