/*
 * Extends AttachmentHolder with package-private view fields and no logic; each field declared here
 * starts null until code in this package assigns it.
 */
package app.attachment;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * View references for a collapsed mail-detail row (listitem_mail_detail_collapsed_from_me and
 * _from_other).
 */
final class CollapsedHolder extends AttachmentHolder {
    View rootView;
    View contentContainer;
    ImageView sendingStateIcon;
    ImageView avatarView;
    ImageView attachmentIcon;
    ImageView markedIcon;
    TextView dateText;
    TextView nicknameText;
    TextView contentText;
    TextView folderText;

    /**
     * The empty package-private constructor allows instances to be created only from within this
     * package.
     */
    CollapsedHolder() {
    }
}
