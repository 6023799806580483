/*
 * Holds the views of one card row plus its data and attachment list adapter, so a recycled row can
 * be rebound without repeated lookups; boundPosition starts at -1 before any bind.
 */
package app.attachment;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.folder.ListItem;
import com.syvafen.mail.widget.MessageListCardModeAttachmentListView;
import com.syvafen.mail.widget.MessageListItemHeaderView;

class CardViewHolder {

    MessageListItemHeaderView headerView;
    MessageListCardModeAttachmentListView attachmentList;
    AttachmentListAdapter adapter;
    ListItem cardData;
    View root;
    View bodyView;
    View contentView;
    ImageView avatar;
    TextView dateText;
    TextView countText;
    ImageView arrow;
    View divider;
    int boundPosition = -1;
}
