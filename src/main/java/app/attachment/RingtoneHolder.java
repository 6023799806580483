/*
 * Caches the row, the title label and the select icon of one ringtone row.
 */
package app.attachment;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

class RingtoneHolder {
    View rowView;
    TextView nameLabel;
    ImageView selectIcon;
}
