/*
 * Click handler for the "all" section of the download menu. It turns off the downloaded-only mode,
 * restores the plain title, reloads the list and logs the choice, then closes the menu.
 */
package com.syvafen.mail.activity;

import android.view.View;

class AllSectionClickListener implements View.OnClickListener {

    final AttachmentFilterMenu menu;

    AllSectionClickListener(AttachmentFilterMenu m) {
        menu = m;
    }

    @Override
    public void onClick(View v) {
        // If the downloaded-only mode is already off, the tap only closes the menu.
        if (menu.activity.isOnlyDownload) {
            menu.activity.isOnlyDownload = false;
            menu.activity.editModeController.setTitleText(menu.activity.passThrough(menu.activity.title));
            menu.activity.attachmentSelector.reloadFilterAndSearch(menu.activity.pendingOperation.destination, menu.activity.isOnlyDownload, menu.activity.showFileType, null);
            menu.logSelectorEvent();
        }
        menu.dismissDialog();
    }
}
