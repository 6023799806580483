/*
 * Handles a click on the attachment list's all-person entry. It records the
 * "attachment_management_click_all_person" statistics event, then opens the attachment management
 * detail screen with false and null. The owning adapter's context is cast to an Activity.
 */
package app.attachment;

import android.app.Activity;
import android.view.View;

import com.syvafen.mail.activity.AttachmentManagementDetailActivity;
import com.syvafen.mail.util.PushStatistics;

class AttachmentAllClickListener implements android.view.View.OnClickListener {
    final AttachmentAdapter owner;

    AttachmentAllClickListener(AttachmentAdapter attachmentAdapter) {
        owner = attachmentAdapter;
    }

    @Override
    public void onClick(View view) {
        PushStatistics.recordEvent("attachment_management_click_all_person");
        Activity activity = (Activity) owner.context;
        AttachmentManagementDetailActivity.start(activity, false, null);
    }
}
