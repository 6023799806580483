/*
 * Cancels the send identified by key while the tracker still reports progress for it, and
 * otherwise shows a failure toast. The owner's action dialog is closed in both cases.
 */
package app.attachment;

import android.view.View;

import com.syvafen.mail.R;
import com.syvafen.mail.util.ToastHelper;

//点击取消
class CancelSendClickListener implements View.OnClickListener {
    final MailDetailAdapter owner;
    final String key;

    CancelSendClickListener(MailDetailAdapter owner, String key) {
        this.owner = owner;
        this.key = key;
    }

    @Override
    public void onClick(View view) {
        // A negative progress is treated as not sending and only produces the toast.
        if (this.owner.sendingTracker.getSendProgress(key) >= 0) {
            this.owner.sendingTracker.cancelSend(key);
        } else {
            ToastHelper.showMessage(this.owner.activity.getString(R.string.cancel_failed_because_not_in_sending), true);
        }
        if (this.owner.actionDialog != null) {
            this.owner.actionDialog.dismiss();
            this.owner.actionDialog = null;
        }
    }
}
