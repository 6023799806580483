/*
 * Holds a header row's child views so a recycled view is rebound without repeated lookups.
 */
package app.attachment;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

class ItemViewHolder {
    ImageView avatar;
    View clickSection;
    TextView nickname;
    TextView time;
    ImageView selectedIcon;
}
