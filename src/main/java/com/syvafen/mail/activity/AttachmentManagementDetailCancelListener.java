/*
 * Closes the attachment detail screen when a dialog carrying this listener is cancelled, for
 * example by the back key or a touch outside it, by calling finish on the activity given to the
 * constructor.
 */
package com.syvafen.mail.activity;

import android.content.DialogInterface;

/**
 * Finishes the activity when the dialog is cancelled.
 */
class AttachmentManagementDetailCancelListener
	implements DialogInterface.OnCancelListener
{
	final AttachmentManagementDetailActivity attachmentManagementDetailActivity;
	
	AttachmentManagementDetailCancelListener(AttachmentManagementDetailActivity attachmentManagementDetailActivity)
	{
		this.attachmentManagementDetailActivity = attachmentManagementDetailActivity;
	}
	
	@Override
	public void onCancel(DialogInterface dialog)
	{
		attachmentManagementDetailActivity.finish();
	}
}
