/*
 * Remove button on a compose attachment row: the row's tag is the AttachmentItem, which the
 * adapter drops before notifyDataSetChanged redraws the list.
 */
package app.attachment;

import android.view.View;

import app.folder.AttachmentItem;

class AttachmentRemoveClickListener implements View.OnClickListener {
    final MessageComposeAdapter owner;

    AttachmentRemoveClickListener( MessageComposeAdapter owner ){
        this.owner = owner;
}

    public void onClick(View v) {
        AttachmentItem attachment = (AttachmentItem) v.getTag();
        owner.removeAttachment(attachment);
        owner.notifyDataSetChanged();
    }
}
