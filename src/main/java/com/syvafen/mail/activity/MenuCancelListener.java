/*
 * Cancel hook for the download dialog. It routes back and outside taps through dismissDialog so
 * the field is cleared.
 */
package com.syvafen.mail.activity;

import android.content.DialogInterface;

class MenuCancelListener implements DialogInterface.OnCancelListener {

    final AttachmentFilterMenu menu;

    MenuCancelListener(AttachmentFilterMenu m) {
        menu = m;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        menu.dismissDialog();
    }
}
