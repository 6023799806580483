/*
 * Opens the scrawl editor on a compose attachment's file. The tap is recorded and the file path is
 * checked to be non-empty, existing and readable, with a toast on failure. Otherwise the name and
 * path go to the activity's startScrawl.
 */
package app.attachment;

import android.text.TextUtils;
import android.view.View;

import com.syvafen.mail.R;
import com.syvafen.mail.util.PushStatistics;
import com.syvafen.mail.util.ToastHelper;

import java.io.File;

import app.folder.AttachmentItem;

class DrawPenClickListener implements View.OnClickListener {
    final MessageComposeAdapter owner;

    DrawPenClickListener(  MessageComposeAdapter owner ){
        this.owner = owner;

    }

    public void onClick(View v) {
    	PushStatistics.recordEvent("mail_compose_click_draw_pen");
        // The view tag must be the row's AttachmentItem.
        AttachmentItem attachment = (AttachmentItem) v.getTag();

        String filePath = attachment.getAvailablePath();

        // 文件不存在/不可读
        if (TextUtils.isEmpty(filePath)) {
            ToastHelper.showMessage(
                    owner.activity.getString(
                            R.string.activity_msg_compose_scrawl_file_read_error),
                    true);
        } else {
            File file = new File(filePath);

            // exists() and canRead() are checked together, so a file that is present but
            // unreadable gets the same toast as a missing one.
            if (file.exists() && file.canRead()) {
                String fileName;

                // Remote attachments take their name from the message info subject. Other types
                // use their own name.
                if (MessageComposeAdapter.ATTACHMENT_KIND_REMOTE == attachment.type) {
                    fileName = attachment.info.getFileName();
                } else {
                    fileName = attachment.name;
                }

                owner.activity.startScrawl(fileName, filePath);
            } else {
                // 文件不存在/不可读
                ToastHelper.showMessage(
                        owner.activity.getString(
                                R.string.activity_msg_compose_scrawl_file_read_error),
                        true);
            }
        }
    }
}
