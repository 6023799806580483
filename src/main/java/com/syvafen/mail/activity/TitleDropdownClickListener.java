/*
 * Opens the download menu when the title text is tapped outside edit mode, logging the same event
 * as the dropdown button; in edit mode the tap does nothing.
 */
package com.syvafen.mail.activity;

import android.view.View;

import com.syvafen.mail.util.PushStatistics;

class TitleDropdownClickListener implements View.OnClickListener {
    final TitleBarHolder holder;

    TitleDropdownClickListener(TitleBarHolder holder) {
        super();
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        if (!this.holder.activity.isEditMode) {
            PushStatistics.recordEvent("attachment_management_click_download_selector");
            this.holder.activity.dismissController.showDownloadMenu();
        }
    }
}
