/*
 * When the update dialog is cancelled, stores LATER for the offered server version code and logs
 * the same statistics event as the Later button. Unlike the button handlers, it does not call
 * dismissUpdateDialog.
 */
package com.syvafen.mail.activity;

import android.content.DialogInterface;

import com.syvafen.mail.helper.UpdateChoice;
import com.syvafen.mail.helper.UpdateInfo;
import com.syvafen.mail.util.PushStatistics;

class MainActivityUpdateCancelListener
	implements DialogInterface.OnCancelListener
{
	final MainActivity mainActivity;
	final UpdateInfo updateInfo;
	
	MainActivityUpdateCancelListener(MainActivity mainActivity, UpdateInfo updateInfo)
	{
		this.mainActivity = mainActivity;
		this.updateInfo = updateInfo;
	}
	
	@Override
	public void onCancel(DialogInterface dialog)
	{
		mainActivity.updateManager.setUpdateStatus(updateInfo.serverInfo.versionCode, UpdateChoice.LATER);
		PushStatistics.recordEvent("update_push_new_version_by_server_later");
	}
}
