package com.syvafen.mail.activity.settings;

import android.view.View;

/**
 * Forwards any click on the bound view to the activity's saveAndFinish.
 */
class PushTimeClickListener implements View.OnClickListener {
    final PushTimePickActivity activity;

    PushTimeClickListener(PushTimePickActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.saveAndFinish();
    }
}
