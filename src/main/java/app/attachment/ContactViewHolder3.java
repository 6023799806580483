package app.attachment;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * View references for one recipient entry: avatar, name, remove icon and root view.
 */
class ContactViewHolder3 {
    ImageView avatar;
    TextView nameText;
    ImageView removeIcon;
 View item; 

    ContactViewHolder3() {
    }
}
