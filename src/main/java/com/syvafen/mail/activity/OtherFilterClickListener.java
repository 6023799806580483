/*
 * Click handler for the "others" row of the file-type menu. It switches the type filter to OTHERS,
 * updates the filter icon, reloads the list and logs the change.
 */
package com.syvafen.mail.activity;

import android.view.View;

import com.syvafen.mail.util.FileType;

class OtherFilterClickListener implements View.OnClickListener {

    final AttachmentFilterMenu menu;

    OtherFilterClickListener(AttachmentFilterMenu m) {
        menu = m;
    }

    @Override
    public void onClick(View v) {
        boolean sameMode;
        // If OTHERS is already active, the tap only closes the menu; no reload or event occurs.
        if (menu.activity.showFileType != null && menu.activity.showFileType == FileType.OTHERS) {
            sameMode = true;
        }
        else {
            sameMode = false;
        }
        if (!sameMode) {
            menu.activity.showFileType = FileType.OTHERS;
            menu.activity.editModeController.updateFilterIcon();
            menu.activity.attachmentSelector.reloadFilterAndSearch(menu.activity.pendingOperation.destination, menu.activity.isOnlyDownload, menu.activity.showFileType, null);
            menu.logSelectorEvent();
        }
        menu.dismissDialog();
    }
}
