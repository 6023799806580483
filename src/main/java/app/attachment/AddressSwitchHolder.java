/*
 * Caches the row, the address label and the switch of one BCC row.
 */
package app.attachment;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

class AddressSwitchHolder {
    View rowView;
    TextView nameLabel;
    ImageButton switchButton;
}
