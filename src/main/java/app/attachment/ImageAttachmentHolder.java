package app.attachment;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvafen.mail.widget.FrameLayoutWithCoverAndProgress;

/**
 * View references for an image attachment row. AttachmentDownloadCallback casts matching holders
 * to this type before rebinding.
 */
final class ImageAttachmentHolder extends AttachmentHolder {
   FrameLayoutWithCoverAndProgress coverFrame;

    View progressView;

    ImageView moreIcon;
    ImageView iconView;
    ImageView shareIcon;
    ImageView imageView;
    TextView titleText;
    TextView hintText;
    TextView sizeText;
    TextView stateText;

    View actionArea;
    View body;
    View root;
    View footer;

    ImageAttachmentHolder() {
    }
}
