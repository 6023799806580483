/*
 * Caches the arrow, icon, click area, name and divider views of one settings account row.
 */
package app.attachment;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

class SettingsAccountViewHolder {
    ImageView arrow;
    ImageView icon;
    View clickSection;
    TextView name;
    View divider;
}
