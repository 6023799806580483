/*
 * Download button handler: logs a download action, asks the screen's attachment selector to fetch
 * the selected attachments not yet downloaded, then refreshes the selector.
 */
package com.syvafen.mail.activity;

import android.view.View;

class AttachmentDownloadClickListener implements View.OnClickListener {

	AttachmentDownloadClickListener(AttachmentManagementDetailActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.logEditAction("download");
		activity.attachmentSelector.downloadMissingSelected();
		activity.attachmentSelector.refresh();		
	}
	
	final AttachmentManagementDetailActivity activity;
}
