/*
 * Click handler for the "all" row of the file-type menu. It clears the type filter, updates the
 * filter icon, reloads the list and logs the choice, then closes the menu.
 */
package com.syvafen.mail.activity;

import android.view.View;

class AllFileTypeClickListener implements View.OnClickListener {

    final AttachmentFilterMenu menu;

    AllFileTypeClickListener(AttachmentFilterMenu m) {
        menu = m;
    }

    @Override
    public void onClick(View v) {
        // A tap while no type filter is set changes nothing, so no reload or event is sent.
        if (menu.activity.showFileType != null) {
            menu.activity.showFileType = null;
            menu.activity.editModeController.updateFilterIcon();
            menu.activity.attachmentSelector.reloadFilterAndSearch(menu.activity.pendingOperation.destination, menu.activity.isOnlyDownload, menu.activity.showFileType, null);
            menu.logSelectorEvent();
        }
        menu.dismissDialog();
    }
}
