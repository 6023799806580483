/*
 * Keeps the mail detail activity's current message in step when an attachment status change
 * reports a folder id and message id. It drops the static drafts entry for the old message,
 * records the new ids on the activity, and stores the quick reply text under the new message's
 * key. The archive button is then enabled unless the new folder is the archive folder.
 */
package com.syvafen.mail.activity;

import android.text.TextUtils;

import app.attachment.AttachmentStateListener;
import app.mail.model.FolderType;
import app.mail.model.MailFolder;
import account.FolderCache;

class MailDetailExpandListener
	implements AttachmentStateListener
{
	final MailDetailActivity mailDetailActivity;
	
	MailDetailExpandListener(MailDetailActivity mailDetailActivity)
	{
		this.mailDetailActivity = mailDetailActivity;
	}
	
	@Override
	public void onStatusChanged(long folderId, String messageId)
	{
		// drop the text stored for the previous message
		if (!TextUtils.isEmpty(mailDetailActivity.expandedMsgId))
		{
			MailDetailActivity.drafts.remove(MailDetailActivity.buildDraftKey(mailDetailActivity.accountId, mailDetailActivity.expandedMsgId));
		}

		this.mailDetailActivity.expandedFolderId = folderId;
		this.mailDetailActivity.expandedMsgId = messageId;

		// store the current quick reply text for the new message
		if (!TextUtils.isEmpty(mailDetailActivity.expandedMsgId))
		{
			// The stored value is the trimmed quick reply text, so "  thanks " is saved as
			// "thanks".
			MailDetailActivity.drafts.put(MailDetailActivity.buildDraftKey(mailDetailActivity.accountId, mailDetailActivity.expandedMsgId), mailDetailActivity.quickReplyInput.getText().toString().trim());
		}

		MailFolder folder = FolderCache.getInstance(mailDetailActivity.accountId).getFolder(mailDetailActivity.expandedFolderId);
		// A folder the cache does not know, returned as null, leaves archiving enabled.
		boolean enabled = folder == null || !folder.getFolderType().equals(FolderType.ARCHIVE);
		mailDetailActivity.archiveButton.setEnabled(enabled);
	}
}
