/*
 * Resolves the activity's pending attachment operation from the undo bar: undo calls its onFailure
 * and confirm calls its execute. After either, the activity's pendingOperation field gets a new
 * PendingAttachmentOperation, so a later undo or confirm acts on a fresh object rather than the
 * one already resolved.
 */
package com.syvafen.mail.activity;

import com.syvafen.mail.widget.UndoActionListener;

/**
 * {@link UndoActionListener} implementation.
 * 
 */
class AttachmentManagementDetailDialogListener
	implements UndoActionListener
{
	final AttachmentManagementDetailActivity attachmentManagementDetailActivity;
	
	AttachmentManagementDetailDialogListener(AttachmentManagementDetailActivity attachmentManagementDetailActivity)
	{
		this.attachmentManagementDetailActivity = attachmentManagementDetailActivity;
	}
	
	@Override
	public void onUndo()
	{
		// The old operation is resolved before the field is replaced; in the other order the call
		// would land on the new, untouched operation.
		attachmentManagementDetailActivity.pendingOperation.onFailure();
		attachmentManagementDetailActivity.pendingOperation = new PendingAttachmentOperation(attachmentManagementDetailActivity);
	}
	
	@Override
	public void onConfirm()
	{
		attachmentManagementDetailActivity.pendingOperation.execute();
		attachmentManagementDetailActivity.pendingOperation = new PendingAttachmentOperation(attachmentManagementDetailActivity);
	}
}
