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
     * The event is recorded first. The new star state is the negation of isAnswered().
     */
    public void onClick(View v) {
        PushStatistics.recordEvent("mail_detail_click_star");
        // Clicking an item whose isAnswered() is true therefore sets it to false.
        owner.sendingTracker.setMailMarked(item.getUid(), item.getTitle(), !item.isAnswered());
    }
}
