/*
 * Caches one message row's views, its bound list item and its last applied theme.
 */
package app.attachment;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.folder.ListItem;

import com.syvafen.mail.widget.MessageListItemHeaderView;

class MessageItemViewHolder {
    View root;
    ImageView senderAvatar;
    MessageListItemHeaderView header;
    View divider;
    TextView content;
    TextView badge;
    ListItem item;
    /**
     * Holds the theme id last applied to this row; applyTheme skips restyling while it matches the
     * current id.
     */
    int appliedTheme = -1;
}
