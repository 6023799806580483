package com.syvafen.mail.activity;

import android.view.View;

class DeleteClickListener implements View.OnClickListener {

    final AttachmentManagementDetailActivity activity;

    DeleteClickListener(AttachmentManagementDetailActivity a) {
        activity = a;
    }

    @Override
    public void onClick(View v) {
        activity.logEditAction("delete");
        activity.attachmentSelector.cancelSelectedDownloads();
        activity.menuHelper.moveAttachments(activity.attachmentSelector.getSelectedItems());
        // Refresh runs after moveAttachments so the list is redrawn from the updated state.
        activity.attachmentSelector.refresh();
    }
}
