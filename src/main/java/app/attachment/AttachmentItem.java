/*
 * Wraps one MessageInfo as a list row so AttachmentListAdapter can hold it beside DownloadAllItem
 * rows; instances are built only through of().
 */
package app.attachment;

import app.mail.model.MessageInfo;

public class AttachmentItem extends ListItem {
    private MessageInfo attachment;
    
    public static AttachmentItem of(MessageInfo attachment) {
    		return new AttachmentItem(attachment);
    }

    private AttachmentItem(MessageInfo attachment) {
        super();
        this.attachment = attachment;
    }

	public MessageInfo getAttachment() {
		return attachment;
	}
}
