/*
 * Caches the clickable row, the address label and the arrow of one signature row.
 */
package app.attachment;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

class AccountSignHolder {
    View rowView;
    TextView nameLabel;
    ImageView arrow;
}
