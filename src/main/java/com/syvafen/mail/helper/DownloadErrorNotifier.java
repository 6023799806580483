/*
 * Turns download failures into user feedback: code 2002 goes to the auth-error manager, and any
 * other code becomes a localized toast. Only onStopRange acts; the other status callbacks are
 * empty. Events count only if their id is in the manager's downloadingIds set.
 */
package com.syvafen.mail.helper;

import com.syvafen.mail.R;
import com.syvafen.mail.application.LightMailApplication;
import com.syvafen.mail.util.NetworkMonitor;
import com.syvafen.mail.util.ToastHelper;

import app.attachment2.StatusListener;

class DownloadErrorNotifier implements StatusListener {

	final AttachmentDownloadManager manager;

	DownloadErrorNotifier(AttachmentDownloadManager manager) {
		super();
		this.manager = manager;
	}

	@Override
	public void onProgress(long attachmentId, String attachmentTitle,
			int progress) {
	}

	@Override
	public void onProgressRange(long attachmentId, String attachmentTitle,
			int progress, int max) {
	}

	@Override
	public void onStop(long attachmentId, String attachmentTitle, int reason) {

	}

	@Override
	public void onError(long attachmentId, String attachmentTitle, int error) {

	}

	@Override
	public void onStopRange(long partId, String title, int start, int error) {
		// An event whose id is not in the manager's tracked set is ignored without any feedback.
		if (manager.downloadingIds.contains(partId)) {
			// Code 2002 goes to the registered auth-error listeners instead of a toast.
			if (error == 2002) {
				AuthErrorType errorType = AuthErrorType.ATTACHMENT_DOWNLOAD_ERROR_AUTH_FAIL_IN_MainActivity;
				AuthErrorManager.getInstance().notifyListeners(errorType,
						partId);
			} else {
				String message = null;
				switch (error) {
				case 1002:
					// For code 1002 the text depends on the current connectivity: a network-error
					// message when a network is available, and a no-network message otherwise.
					if (NetworkMonitor.INSTANCE.isNetworkAvailable()) {
						message = LightMailApplication
								.getInstance()
								.getString(
										R.string.attachment_download_error_network_error);
					} else {
						message = LightMailApplication
								.getInstance()
								.getString(
										R.string.attachment_download_error_no_network);
					}
					break;
				case 2009:
					message = LightMailApplication
							.getInstance()
							.getString(
									R.string.attachment_download_error_no_mail);
					break;
				case 1003:
					message = LightMailApplication
							.getInstance()
							.getString(
									R.string.attachment_download_error_no_enough_disk);
					break;
				// Any other code falls back to the generic download-error text, so message is
				// never null when the toast is shown.
				default:
					message = LightMailApplication.getInstance().getString(
							R.string.attachment_download_error);
					break;
				}
				ToastHelper.showMessage(message, true);
			}
		}
	}

}
