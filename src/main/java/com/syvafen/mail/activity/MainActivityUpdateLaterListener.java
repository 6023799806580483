/*
 * Handles the Later button of the update dialog. It stores LATER against the offered server
 * version code, logs the same event as cancelling the dialog, and dismisses the dialog.
 */
package com.syvafen.mail.activity;

import app.dialog.ConfirmDialog;
import app.dialog.DialogButtonListener;

import com.syvafen.mail.helper.UpdateChoice;
import com.syvafen.mail.helper.UpdateInfo;
import com.syvafen.mail.util.PushStatistics;

class MainActivityUpdateLaterListener
	implements DialogButtonListener
{
	final MainActivity mainActivity;
	final UpdateInfo updateInfo;
	
	MainActivityUpdateLaterListener(MainActivity mainActivity, UpdateInfo updateInfo)
	{
		this.mainActivity = mainActivity;
		this.updateInfo = updateInfo;
	}
	
	@Override
	public void onButtonClick(ConfirmDialog dialog, int which)
	{
		mainActivity.updateManager.setUpdateStatus(updateInfo.serverInfo.versionCode, UpdateChoice.LATER);
		PushStatistics.recordEvent("update_push_new_version_by_server_later");
		mainActivity.dismissUpdateDialog();
	}
}
