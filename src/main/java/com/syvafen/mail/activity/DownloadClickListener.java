/*
 * Opens the download menu from the title bar's dropdown button, logging the click first; in edit
 * mode the click does nothing.
 */
package com.syvafen.mail.activity;

import android.view.View;

import com.syvafen.mail.util.PushStatistics;

class DownloadClickListener implements View.OnClickListener {
    final TitleBarHolder holder;

    DownloadClickListener(TitleBarHolder holder) {
        super();
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        if (!holder.activity.isEditMode) {
            PushStatistics.recordEvent("attachment_management_click_download_selector");
            holder.activity.dismissController.showDownloadMenu();
        }
    }
}
