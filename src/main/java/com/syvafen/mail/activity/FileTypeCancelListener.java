/*
 * Cancel hook for the file-type dialog. It goes through dismissDialog so the menu's dialog field
 * is cleared.
 */
package com.syvafen.mail.activity;

import android.content.DialogInterface;

class FileTypeCancelListener implements DialogInterface.OnCancelListener {

    final AttachmentFilterMenu menu;

    FileTypeCancelListener(AttachmentFilterMenu m) {
        menu = m;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        menu.dismissDialog();
    }
}
