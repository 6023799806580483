/*
 * Caches one folder row's container, icon, name and separator views.
 */
package app.attachment;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

final class FolderItemViewHolder {
    View contentContainer;
    ImageView folderIcon;
    TextView folderName;
    View separator;
}
