/*
 * View references for an attachment row of the mail detail list. AttachmentDownloadCallback casts
 * an expanded attachment row's holder to this type and passes it to bindAttachment.
 */
package app.attachment;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvafen.mail.widget.FrameLayoutWithCoverAndProgress;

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

    // the views of the mail-detail attachment row (listitem_mail_detail_expanded_attachment)
    View rootView;
    View contentContainer;
    View normalInfoContainer;
    FrameLayoutWithCoverAndProgress iconCoverAndProgress;
    ImageView iconImage;
    TextView extensionText;
    ImageView rightIcon;
    TextView fileNameText;
    TextView fileSizeText;
    /**
     * Views for the large-picture layout: the image, its border, the info bar and the file name.
     */
    View largeInfoContainer;
    ImageView largePicImage;
    ImageView largePicBorder;
    View largeInfoBar;
    TextView largeFileNameText;

    ImageAttachmentHolder() {
    }
}
