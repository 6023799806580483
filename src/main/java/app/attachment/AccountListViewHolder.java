package app.attachment;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * View references for one account row: avatar, address, the divider (removeIcon) and the badge (item).
 */
class AccountListViewHolder {
    ImageView avatar;
    TextView nameText;
    ImageView removeIcon;
 View item; 

    AccountListViewHolder() {
    }
}
