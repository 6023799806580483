/*
 * Reacts to attachment download status for the attachment detail screen. Only two events do
 * anything. A stop reapplies the selector filter when the screen is in download-only mode. A range
 * stop whose targetProgress is 2002 reports an attachment authentication failure, with the account
 * id, to the shared auth error manager. Progress and error events are ignored.
 */
package com.syvafen.mail.activity;

import app.attachment2.StatusListener;

import com.syvafen.mail.helper.AuthErrorManager;
import com.syvafen.mail.helper.AuthErrorType;

// 附件下载监听
class AttachmentDownloadListener implements StatusListener
{

	final AttachmentManagementDetailActivity activity;
	// Initialize
	AttachmentDownloadListener(AttachmentManagementDetailActivity ins)
	{
		activity = ins;
	}

	@Override
	public void onProgressRange(long accountId, String email, int notifyInterval, int targetProgress)
	{

	}

	@Override
	public void onProgress(long accountId, String email, int progress)
	{

	}

	@Override
	public void onStop(long accountId, String email, int progress)
	{
		// Refreshes the list using the pending operation's destination, the download-only flag and
		// the current file type filter.
		if (activity.isOnlyDownload)
			activity.attachmentSelector.applyFilter(activity.pendingOperation.destination,
											activity.isOnlyDownload,
										   	activity.showFileType);
	}
	
	// 错误
	@Override
	public void onError(long accountId, String email, int errorCode)
	{

	}

	@Override
	public void onStopRange(long accountId, String email, int notifyInterval, int targetProgress)
	{
		// 2002 is the same code that the account check treats as a login name or password
		// mismatch.
		if (targetProgress == 2002)
			AuthErrorManager.getInstance().notifyListeners(AuthErrorType.ATTACHMENT_DOWNLOAD_ERROR_AUTH_FAIL_IN_AttachmentManagementDetailActivity, Long.valueOf(accountId));
	}

}
