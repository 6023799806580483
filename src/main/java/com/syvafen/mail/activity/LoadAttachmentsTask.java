/*
 * Background job that saves the selected attachments. It posts the result pair to the activity's
 * handler2 as message 1, so the result is handled on that handler's thread.
 */
package com.syvafen.mail.activity;

import android.util.Pair;

import java.util.List;

class LoadAttachmentsTask implements Runnable {

    final SaveClickListener parent;

    LoadAttachmentsTask(SaveClickListener p) {
        parent = p;
    }

    @Override
    public void run() {
        Pair<List<Pair<String, Boolean>>, Boolean> ret = parent.activity.menuHelper.saveAttachments(parent.activity.attachmentSelector.getSelectedItems());
        parent.activity.handler2.obtainMessage(1, ret).sendToTarget();
    }
}
