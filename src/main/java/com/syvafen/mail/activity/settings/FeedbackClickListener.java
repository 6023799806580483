/*
 * Click handler for the footer's help and feedback row; it opens the FAQ screen from the settings
 * activity.
 */
package com.syvafen.mail.activity.settings;

import android.view.View;

class FeedbackClickListener implements View.OnClickListener {
    final SettingsMainFooterView owner;

    FeedbackClickListener(SettingsMainFooterView owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        FAQActivity.start(owner.settingsActivity);
    }
}
