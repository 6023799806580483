/*
 * Switches the attachment list to text files when picked from the filter menu: sets the file type,
 * updates the title bar icon, reloads filter and search, and logs the choice.
 */
package com.syvafen.mail.activity;

import android.view.View;

import com.syvafen.mail.util.FileType;

class TextFilterClickListener implements View.OnClickListener {
    final AttachmentFilterMenu outer;
    TextFilterClickListener(AttachmentFilterMenu value) {
        super();
        outer = value;
    }

    @Override
    public void onClick(View v) {
        // A null showFileType stands for all types, so it never counts as the text filter already
        // being on.
        boolean currentEnabled = ((outer.activity.showFileType != null && outer.activity.showFileType == FileType.TEXT) ? true : false);
        if (!currentEnabled) {
            outer.activity.showFileType = FileType.TEXT;
            outer.activity.editModeController.updateFilterIcon();
            outer.activity.attachmentSelector.reloadFilterAndSearch(outer.activity.pendingOperation.destination, outer.activity.isOnlyDownload, outer.activity.showFileType, null);
            outer.logSelectorEvent();
        }
        // The menu closes whether or not the filter changed.
        outer.dismissDialog();
    }
}
