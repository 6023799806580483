/*
 * Save button handler. It logs the action, shows a progress dialog, and hands the save to a
 * thread-pool task that reports back through the activity's handler.
 */
package com.syvafen.mail.activity;

import android.view.View;

import com.syvafen.mail.R;
import com.syvafen.mail.util.ThreadPools;

class SaveClickListener implements View.OnClickListener {

    final AttachmentManagementDetailActivity activity;

    SaveClickListener(AttachmentManagementDetailActivity a) {
        activity = a;
    }

    @Override
    public void onClick(View v) {
        activity.logEditAction("save");
        // The progress dialog goes up before the task is queued, so it is visible while the save
        // runs.
        activity.showProgressDialog(activity.getString(R.string.saving_attachments));
        ThreadPools.executeTask(new LoadAttachmentsTask(this));
    }
}
