/*
 * View references for an attachment row: container, progress area, icon, thumbnail, preview, texts
 * and action icon.
 */
package app.attachment;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

final class NormalAttachmentHolder extends AttachmentHolder {
   View container;

    View progressContainer;

    ImageView icon;
    ImageView thumb;
    ImageView preview;
  TextView nameText;
    TextView stateText;
    TextView hintText;
    TextView sizeText;
    ImageView actionIcon; 

    NormalAttachmentHolder() {
    }
}
