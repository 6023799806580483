/*
 * Caches one grid cell's child views plus the three keys of the attachment last bound to it, which
 * the adapter compares on download updates.
 */
package app.attachment;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvafen.mail.widget.FrameLayoutWithCoverAndProgress;

class ItemHolder {
    View itemRoot;
    ImageView iconImage;
    TextView extensionText;
    TextView fileNameText;
    TextView fileSizeText;
    FrameLayoutWithCoverAndProgress coverProgressLayout;
    ImageView selectedIcon;

    long messageId;
    String contentId;
    int partIndex;
}
