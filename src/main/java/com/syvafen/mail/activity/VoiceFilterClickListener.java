/*
 * Click handler for the voice row of the file-type menu. It switches the type filter to VOICE,
 * updates the filter icon, reloads the list and logs the change.
 */
package com.syvafen.mail.activity;

import android.view.View;

import com.syvafen.mail.util.FileType;

class VoiceFilterClickListener implements View.OnClickListener {

    final AttachmentFilterMenu menu;

    VoiceFilterClickListener(AttachmentFilterMenu m) {
        menu = m;
    }

    @Override
    public void onClick(View v) {
        boolean sameMode;
        // If VOICE is already active, the tap only closes the menu; no reload or event occurs.
        if (menu.activity.showFileType != null && menu.activity.showFileType == FileType.VOICE) {
            sameMode = true;
        }
        else {
            sameMode = false;
        }
        if (!sameMode) {
            menu.activity.showFileType = FileType.VOICE;
            menu.activity.editModeController.updateFilterIcon();
            menu.activity.attachmentSelector.reloadFilterAndSearch(menu.activity.pendingOperation.destination, menu.activity.isOnlyDownload, menu.activity.showFileType, null);
            menu.logSelectorEvent();
        }
        menu.dismissDialog();
    }
}
