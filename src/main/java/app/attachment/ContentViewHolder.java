/*
 * View references for one compose attachment row, plus the attachment and the image URI it shows.
 */
package app.attachment;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvafen.mail.widget.FrameLayoutWithCoverAndProgress;

import java.net.URI;

import app.folder.AttachmentItem;

class ContentViewHolder {
    AttachmentItem attachment;
    FrameLayoutWithCoverAndProgress frame;
    View divider;
    ImageView icon;
    ImageView iconA;
    ImageView iconB;
    boolean loaded;
    View root;
    TextView sizeText;
    TextView stateText;
    TextView titleText;
    /**
     * ImageLoadCallback compares this with the loaded URL and drops results meant for an earlier
     * binding.
     */
    URI uri;

    int imageWidth = -1;
    int imageHeight = -1;

    ContentViewHolder() {
    }
}
