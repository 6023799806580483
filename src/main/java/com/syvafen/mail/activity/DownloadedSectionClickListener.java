/*
 * Click handler for the "downloaded" section. It turns on downloaded-only mode, shows the
 * downloaded title, reloads the list and logs the choice, then closes the menu.
 */
package com.syvafen.mail.activity;

import android.view.View;

class DownloadedSectionClickListener implements View.OnClickListener {

    final AttachmentFilterMenu menu;

    DownloadedSectionClickListener(AttachmentFilterMenu m) {
        menu = m;
    }

    @Override
    public void onClick(View v) {
        // If the mode is already on, the tap only closes the menu.
        if (!menu.activity.isOnlyDownload) {
            menu.activity.isOnlyDownload = true;
            menu.activity.editModeController.setTitleText(menu.activity.getDownloadedLabel(menu.activity.title));
            menu.activity.attachmentSelector.reloadFilterAndSearch(menu.activity.pendingOperation.destination, menu.activity.isOnlyDownload, menu.activity.showFileType, null);
            menu.logSelectorEvent();
        }
        menu.dismissDialog();
    }
}
