/*
 * Click handler for the footer's update row: it records a user-initiated update check event, then
 * opens the version update screen.
 */
package com.syvafen.mail.activity.settings;

import android.view.View;

import com.syvafen.mail.util.PushStatistics;

/**
 * 点击升级
 */
class UpdateClickListener implements View.OnClickListener {
    final SettingsMainFooterView owner;

    UpdateClickListener(SettingsMainFooterView owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        PushStatistics.recordEvent("update_check_new_version_by_user");
        VersionUpdateActivity.start(owner.settingsActivity);
    }
}
