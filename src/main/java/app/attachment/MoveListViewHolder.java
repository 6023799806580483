/*
 * Caches the icon and name views of one move-list row.
 */
package app.attachment;

import android.widget.ImageView;
import android.widget.TextView;

class MoveListViewHolder {
    ImageView icon;
    TextView displayName;
}
