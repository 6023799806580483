/*
 * Click handler for the compress row of the file-type menu. It switches the activity's type filter
 * to COMPRESS, updates the filter icon, reloads the list with the current download mode and logs
 * the change.
 */
package com.syvafen.mail.activity;

import android.view.View;

import com.syvafen.mail.util.FileType;

class CompressFilterClickListener implements View.OnClickListener {

    final AttachmentFilterMenu menu;

    CompressFilterClickListener(AttachmentFilterMenu m) {
        menu = m;
    }

    @Override
    public void onClick(View v) {
        boolean sameMode;
        // If COMPRESS is already active, the tap only closes the menu; no reload runs and no event
        // is logged.
        if (menu.activity.showFileType != null && menu.activity.showFileType == FileType.COMPRESS) {
            sameMode = true;
        }
        else {
            sameMode = false;
        }
        if (!sameMode) {
            menu.activity.showFileType = FileType.COMPRESS;
            menu.activity.editModeController.updateFilterIcon();
            menu.activity.attachmentSelector.reloadFilterAndSearch(menu.activity.pendingOperation.destination, menu.activity.isOnlyDownload, menu.activity.showFileType, null);
            menu.logSelectorEvent();
        }
        menu.dismissDialog();
    }
}
