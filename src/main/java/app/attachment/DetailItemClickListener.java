/*
 * Handles a tap on a mail row. It marks an unread message read, makes the message the owner's
 * selection, and then scrolls the list to the index that indexOfSending returns.
 */
package app.attachment;

import android.view.View;

import com.syvafen.mail.R;

import app.mail.model.AbstractMessage;

//点击邮件查看邮件详情
class DetailItemClickListener implements View.OnClickListener {
    final MailDetailAdapter owner;
    final AbstractMessage message;

    DetailItemClickListener(MailDetailAdapter owner, AbstractMessage message) {
        this.owner = owner;
        this.message = message;
    }

    @Override
    public void onClick(View view) {
        if (this.message.isUnread()) {
            MailDetailAdapter mailDetailAdapter = this.owner;
            mailDetailAdapter.sendingTracker.setMailRead(this.message.getFolderId(), this.message.getTitle(), false);
        }
        owner.updateSelection(this.message.getFolderId(), this.message.getTitle());
        int index = owner.indexOfSending();
        // A negative index skips the scroll.
        if (index >= 0) {
            // itemGapPx is a static shared by all adapters. A negative value means it has not been
            // read from resources yet, so the lookup happens only once.
            if (MailDetailAdapter.itemGapPx < 0) {
                MailDetailAdapter.itemGapPx = this.owner.resources.getDimensionPixelOffset(R.dimen.listitem_mail_detail_item_gap);
            }
            // The row is placed one item gap below the top of the list.
            this.owner.listView.setSelectionFromTop(index, MailDetailAdapter.itemGapPx);
        }
    }
}
