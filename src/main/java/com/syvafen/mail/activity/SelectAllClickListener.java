/*
 * Handles the title bar's right button, which has two roles: in edit mode it toggles between
 * selecting every attachment and none, then refreshes the button and the selected-count title;
 * outside edit mode it opens the file type menu.
 */
package com.syvafen.mail.activity;

import android.view.View;

import com.syvafen.mail.util.PushStatistics;

class SelectAllClickListener implements View.OnClickListener {
    final TitleBarHolder holder;

    SelectAllClickListener(TitleBarHolder value) {
        super();
        this.holder = value;
    }

    @Override
    public void onClick(View v) {
        if (this.holder.activity.isEditMode) {
            // Only a full selection switches to none; a partial one, e.g. 3 of 5 selected, selects
            // all.
            if (this.holder.activity.attachmentSelector.isAllSelected()) {
                PushStatistics.recordEvent("attachment_management_editmode_click_select_none");
                this.holder.activity.attachmentSelector.deselectAll();
            } else {
                PushStatistics.recordEvent("attachment_management_editmode_click_select_all");
                this.holder.activity.attachmentSelector.selectAll();
            }
            this.holder.refreshRightButton();
        } else {
            PushStatistics.recordEvent("attachment_management_click_file_type_selector");
            this.holder.activity.dismissController.showFileTypeMenu();
        }
    }
}
