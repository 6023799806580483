/*
 * Click handler that opens the about screen from the settings activity held by the footer view it
 * belongs to.
 */
package com.syvafen.mail.activity.settings;

import android.view.View;

class AboutClickListener implements View.OnClickListener {

    final SettingsMainFooterView owner;

    AboutClickListener(SettingsMainFooterView owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        AboutActivity.start(owner.settingsActivity);
    }
}
