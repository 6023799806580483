/*
 * Action bound to one message. Execute deletes that message through the sync task manager and
 * redraws the list adapter. The two result callbacks reapply the screen's current download and
 * file-type filters.
 */
package com.syvafen.mail.activity;

import app.mail.model.AbstractMessage;

import com.syvafen.mail.helper.SyncTaskManager;

import java.util.HashSet;
import java.util.Set;

@SuppressWarnings("SpellCheckingInspection")
class AttachmentActionCallback extends AttachmentAction {

    final AttachmentManagementDetailActivity activity;

    public AttachmentActionCallback(AttachmentManagementDetailActivity a, AbstractMessage m) {
        super(a);
        activity = a;
        selectedItem = m;
        destination = m;
    }

    @Override
    public void execute() {
        // The set holds one element because deleteMessages takes a set.
        Set<AbstractMessage> messages = new HashSet<AbstractMessage>(1);
        messages.add(selectedItem);
        SyncTaskManager.deleteMessages(messages);
        activity.listAdapter.refreshList(false);
    }

    @Override
    public void onFailure() {
        // On failure, null is passed where success passes the message stored at construction.
        activity.attachmentSelector.applyFilterAndSearch(null, activity.isOnlyDownload, activity.showFileType, null);
    }

    @Override
    public void onSuccess() {
        activity.attachmentSelector.applyFilterAndSearch(destination, activity.isOnlyDownload, activity.showFileType, null);
    }
}
