/*
 * Groups the icon, name, badge, divider and click target views of one folder row.
 */
package app.attachment;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

class FolderViewHolder {
    ImageView icon;
    TextView displayName;
    TextView badge;
    ImageView divider;

    View clickWrapper;
}
