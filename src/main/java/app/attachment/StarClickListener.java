package app.attachment;

import android.view.View;

import app.mail.model.AbstractMessage;
import com.syvafen.mail.util.PushStatistics;

class StarClickListener implements View.OnClickListener {
   final  MailDetailAdapter owner;
    final AbstractMessage item;

    StarClickListener(  MailDetailAdapter owner ,  AbstractMessage message ){
        this.owner = owner;
        item = message;
}

    /**
     * The event is recorded first. The new star state is the negation of isFlagged().
     */
    public void onClick(View v) {
        PushStatistics.recordEvent("mail_detail_click_star");
        // Clicking an item whose isFlagged() is true therefore sets it to false.
        owner.sendingTracker.setMailMarked(item.getFolderId(), item.getTitle(), !item.isFlagged());
    }
}
