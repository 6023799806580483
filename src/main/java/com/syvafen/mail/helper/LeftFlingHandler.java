/*
 * Turns a left fling on the attachment list frame into entering edit mode. It records a statistics
 * event, switches the current adapter into edit mode, then has the detail activity show its edit
 * UI and refresh the selection.
 */
package com.syvafen.mail.helper;

import com.syvafen.mail.activity.AttachmentManagementDetailActivity;
import com.syvafen.mail.util.PushStatistics;
import com.syvafen.mail.widget.OnLoadMoreListener;

import java.util.HashMap;

class LeftFlingHandler implements OnLoadMoreListener {
    final AttachmentListManager manager;

    LeftFlingHandler(AttachmentListManager manager) {
        this.manager = manager;
    }

    @Override
    public void onLoadMore() {
        // Nothing happens on an empty list, so there is never an edit mode with no items.
        if (!manager.currentAdapter().isEmpty()) {
            HashMap<String, String> param = new HashMap<String, String>();
            param.put("enter_type", "left_swing");
            PushStatistics.recordEventWithParams("attachment_management_change_to_editmode", param);
            manager.currentAdapter().enterEditMode();
            ((AttachmentManagementDetailActivity)manager.activity).showEditMode();
            ((AttachmentManagementDetailActivity)manager.activity).onSelectionChanged();
        }
    }
}
