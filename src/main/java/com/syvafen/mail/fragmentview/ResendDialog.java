/*
 * Themed two-button dialog for a draft whose send failed: one button retries the send and the
 * other reopens the draft for editing. The constructor builds the whole dialog, so it is ready to
 * show once created. Its dismiss listener clears the list view's reference to it.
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

import app.folder.MessageItem;

class ResendDialog extends Dialog {

    final MessageListFragmentView fragmentView;
    final MessageItem item;

    public ResendDialog(MessageListFragmentView fragmentView, Context context, MessageItem item) {
        super(context);
        this.fragmentView = fragmentView;
        this.item = item;
        // This call must come before setContentView, or the platform throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCancelable(true);
        setCanceledOnTouchOutside(true);
        setContentView(R.layout.dialog_resend);
        TextView resend = (TextView) this.findViewById(R.id.resend_btn);
        TextView reedit = (TextView) this.findViewById(R.id.reedit_btn);
        // The top and bottom drawables make the two buttons read as one stacked menu, split by the
        // themed separator line.
        resend.setBackgroundDrawable(fragmentView.theme.getDrawable(R.drawable.menu_dialog_top_bg_theme_l));
        resend.setTextColor(fragmentView.theme.getColor(R.color.menu_dialog_text_color_theme_l));
        reedit.setBackgroundDrawable(fragmentView.theme.getDrawable(R.drawable.menu_dialog_bottom_bg_theme_l));
        reedit.setTextColor(fragmentView.theme.getColor(R.color.menu_dialog_text_color_theme_l));
        this.findViewById(R.id.seperator).setBackgroundColor(fragmentView.theme.getColor(R.color.menu_dialog_sep_color_theme_l));
        resend.setOnClickListener(new ResendClickListener(this, fragmentView));
        reedit.setOnClickListener(new ReeditClickListener(this, fragmentView));
        Window window = getWindow();
        // The transparent background leaves only the themed button backgrounds visible.
        window.setBackgroundDrawable(new ColorDrawable(0));
        WindowManager.LayoutParams params = window.getAttributes();
        params.gravity = Gravity.CENTER;
        window.setAttributes(params);
        setOnDismissListener(new ResendDismissListener(this, fragmentView));
    }
}
