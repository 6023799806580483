/*
 * Caches a list row's child views plus the ids and position it was last bound to, letting the
 * adapter reuse rows and find the row to rebind when an attachment updates.
 */
package app.attachment;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvafen.mail.widget.FrameLayoutWithCoverAndProgress;

class ViewHolder {
    long attachmentId;
    String fileKey;
    int partIndex;
    int position;

    View clickSection;
    TextView fileTimeText;
    TextView fileSizeText;
    TextView fileNameText;
    FrameLayoutWithCoverAndProgress coverProgressLayout;
    ImageView rightIcon;
    ImageView iconImage;
    TextView extensionText;
    ImageView dividerImage;
}
