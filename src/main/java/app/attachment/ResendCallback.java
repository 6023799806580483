/*
 * Handles the result of a resend. On success, the list items are reloaded from sendingTracker and
 * the list scrolls to the sending item, but only if the adapter still shows the message the
 * request was made for. A failure shows a toast.
 */
package app.attachment;

import com.syvafen.mail.R;
import com.syvafen.mail.helper.LoadCallback;
import com.syvafen.mail.util.ToastHelper;

import java.util.List;

import app.mail.model.AbstractMessage;

class ResendCallback implements LoadCallback {
   final  ConfirmSendClickListener listener;
    
    ResendCallback( ConfirmSendClickListener owner ){
        listener = owner;
}
    public void onSucceeded(long accountId, long uid, String messageKey) {
        if (listener.mailId == listener.owner.selectedUid && listener.idInMail.equals(listener.owner.selectedMessageKey)) {
            List<AbstractMessage> items = listener.owner.sendingTracker.getMessages(messageKey);
            if (listener.owner.showDetail) {
                MailDetailAdapter.removeTrashed(listener.owner.accountId, items);
            }
            listener.owner.setItems(items, uid, messageKey);
            int newIndex = listener.owner.indexOfSending();
            if (newIndex >= 0) {
                // The item gap is read from resources once and cached in a shared static field; a
                // negative value means it has not been read yet.
                if (MailDetailAdapter.itemGapPx < 0) {
                    MailDetailAdapter.itemGapPx = listener.owner.resources.getDimensionPixelOffset(R.dimen.listitem_mail_detail_item_gap);
                }
                listener.owner.listView.setSelectionFromTop(newIndex, MailDetailAdapter.itemGapPx);
            }
        }
    }

    public void onFailed() {
        ToastHelper.showMessage(listener.owner.activity.getString(R.string.resend_failed), true);
    }
}
