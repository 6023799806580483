/*
 * Click handler for the video row of the file-type menu. It switches the type filter to VIDEO,
 * updates the filter icon, reloads the list and logs the change.
 */
package com.syvafen.mail.activity;

import android.view.View;

import com.syvafen.mail.util.FileType;

class VideoFilterClickListener implements View.OnClickListener {

    final AttachmentFilterMenu menu;

    VideoFilterClickListener(AttachmentFilterMenu m) {
        menu = m;
    }

    @Override
    public void onClick(View v) {
        boolean sameMode;
        // If VIDEO is already active, the tap only closes the menu; no reload or event occurs.
        if (menu.activity.showFileType != null && menu.activity.showFileType == FileType.VIDEO) {
            sameMode = true;
        }
        else {
            sameMode = false;
        }
        if (!sameMode) {
            menu.activity.showFileType = FileType.VIDEO;
            menu.activity.editModeController.updateFilterIcon();
            menu.activity.attachmentSelector.reloadFilterAndSearch(menu.activity.pendingOperation.destination, menu.activity.isOnlyDownload, menu.activity.showFileType, null);
            menu.logSelectorEvent();
        }
        menu.dismissDialog();
    }
}
