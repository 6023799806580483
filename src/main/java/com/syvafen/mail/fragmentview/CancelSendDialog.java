/*
 * Themed one-button dialog offering to cancel a message that is still being sent. The constructor
 * builds the whole dialog and wires its click and dismiss listeners, so the dialog is ready to
 * show once created. The list view can later close it through dismissIfCancelled when that send
 * ends.
 */
package com.syvafen.mail.fragmentview;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.syvafen.mail.R;

import account.AccountMailCache;
import app.folder.MessageItem;

class CancelSendDialog extends Dialog {

    final MessageListFragmentView fragmentView;
    final MessageItem item;

    public CancelSendDialog(final MessageListFragmentView fragmentView, Context context, MessageItem item) {
        super(context);
        this.fragmentView = fragmentView;
        this.item = item;
        // The title feature must be requested before setContentView, or the platform throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCancelable(true);
        setCanceledOnTouchOutside(true);
        setContentView(R.layout.dialog_cancel_send);
        TextView button = (TextView) this.findViewById(R.id.cancel_send_btn);
        button.setBackgroundDrawable(fragmentView.theme.getDrawable(R.drawable.menu_dialog_single_bg_theme_l));
        button.setTextColor(fragmentView.theme.getColor(R.color.menu_dialog_text_color_theme_l));
        button.setOnClickListener(new CancelSendClickListener(this, fragmentView));
        Window window = getWindow();
        // A transparent window background lets the themed button drawable form the dialog's
        // visible shape.
        window.setBackgroundDrawable(new ColorDrawable(0));
        WindowManager.LayoutParams params = window.getAttributes();
        params.gravity = Gravity.CENTER;
        window.setAttributes(params);
        setOnDismissListener(new CancelSendDismissListener(this, fragmentView));
    }

    /**
     * Receives any account id and message uuid, and only a match on both can close the dialog. A
     * negative progress such as -1, or a cancelled flag, dismisses it; a progress of 0 or more
     * without cancellation keeps it open.
     */
    public void dismissIfCancelled(long accountId, String uuid) {
        if (this.item.getAccountId() == accountId && this.item.getMsgId().equals(uuid)) {
            AccountMailCache cache = AccountMailCache.forAccount(accountId);
            if (cache.getSendProgress(uuid) < 0 || cache.isSendCancelled(uuid)) {
                dismiss();
            }
        }
    }
}
