/*
 * Forwards selection events from both attachment adapters to the hosting activity. The activity
 * held by the manager is cast to AttachmentManagementDetailActivity, so the manager must be
 * created with that activity.
 */
package com.syvafen.mail.helper;

import com.syvafen.mail.activity.AttachmentManagementDetailActivity;
import app.attachment.AttachmentEditModeListener;

class AttachmentListCallback implements AttachmentEditModeListener {
    final AttachmentListManager manager;

    AttachmentListCallback(AttachmentListManager manager) {
        this.manager = manager;
    }

    /**
     * Entering edit mode first shows the edit UI and then refreshes the selection state. The order
     * lets the activity update its edit controls with the edit UI already visible.
     */
    @Override
    public void onEditModeEntered() {
        ((AttachmentManagementDetailActivity)manager.activity).showEditMode();
        ((AttachmentManagementDetailActivity)manager.activity).onSelectionChanged();
    }

    @Override
    public void onSelectionChanged() {
        ((AttachmentManagementDetailActivity)manager.activity).onSelectionChanged();
    }
}
