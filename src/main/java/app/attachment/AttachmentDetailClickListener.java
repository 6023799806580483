/*
 * Opens the attachment detail screen for one entry of the adapter's items and records a statistics
 * event first.
 */
package app.attachment;

import android.app.Activity;
import android.view.View;

import com.syvafen.mail.activity.AttachmentManagementDetailActivity;
import com.syvafen.mail.util.PushStatistics;

import app.folder.EmailAddressItem;

class AttachmentDetailClickListener implements View.OnClickListener {

    final AttachmentAdapter adapter;
    final int position;

    AttachmentDetailClickListener(AttachmentAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        PushStatistics.recordEvent("attachment_management_click_single_person");
        // The position is one greater than the index into items, so position 1 opens items.get(0).
        // The adapter's context is cast to Activity, so it must be an Activity.
        AttachmentManagementDetailActivity.start((Activity) adapter.context, true, adapter.items.get(position - 1));
    }
}
