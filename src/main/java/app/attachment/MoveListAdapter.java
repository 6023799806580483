/*
 * Lists RecipientNode entries, each shown as a folder icon beside its name path joined with "/".
 * setItems replaces the whole contents, and getView recycles rows through MoveListViewHolder. The
 * first row gets extra top padding from a dimension resource; every other row gets none.
 */
package app.attachment;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.folder.RecipientNode;
import app.theme.ThemeManager;
import com.syvafen.mail.R;
import com.syvafen.mail.fragmentview.MessageListFragmentView;
import com.syvafen.mail.util.MailUiHelper;

import lombok.val;

import java.util.Collection;

public class MoveListAdapter extends ArrayAdapter<RecipientNode> {

    private final LayoutInflater inflater;

    private final MessageListFragmentView fragmentView;

    /**
     * Extra top padding used only for the row at position 0.
     */
    private final int firstItemPaddingTop;

    private final ThemeManager theme;

    public MoveListAdapter(MessageListFragmentView fragmentView) {
        super(fragmentView.getContext(), 0);
        this.fragmentView = fragmentView;
        this.inflater = LayoutInflater.from(getContext());
        this.theme = ThemeManager.getInstance();
        this.firstItemPaddingTop = getContext().getResources()
                .getDimensionPixelSize(
                    R.dimen.listitem_message_list_fragment_view_move_list_first_item_padding_top);
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        MoveListViewHolder viewHolder = null;
        if (view == null) {
            viewHolder = new MoveListViewHolder();
            view = inflater.inflate(
                R.layout.listitem_message_list_fragment_view_move_list, parent, false);
            viewHolder.icon = (ImageView) view.findViewById(R.id.icon);
            viewHolder.displayName = (TextView) view.findViewById(R.id.display_name);
            view.setTag(viewHolder);
        } else {
            viewHolder = (MoveListViewHolder) view.getTag();
        }
        // Rows other than the first reset their top padding to 0, because a recycled view may have
        // been the first row before.
        if (position == 0) {
            view.setPadding(view.getPaddingLeft(), firstItemPaddingTop, view.getPaddingRight(),
                    view.getPaddingBottom());
        } else {
            view.setPadding(view.getPaddingLeft(), 0, view.getPaddingRight(),
                    view.getPaddingBottom());
        }
        val item = getItem(position);
        // The icon follows the folder type of the node's source.
        viewHolder.icon.setImageDrawable(MailUiHelper.folderIcon(item.getSource().getFolderType()));
        // A name list of "Inbox" and "Work" is shown as "Inbox/Work".
        viewHolder.displayName.setText(TextUtils.join("/", item.getNameList()));
        // A color state list, so the label color follows the row's view state.
        viewHolder.displayName.setTextColor(theme
            .getColorStateList(R.color.listitem_action_list_label_text_color_theme_l));
        return view;
    }

    /**
     * Clears before adding, so the adapter shows exactly the given nodes.
     */
    public void setItems(Collection<? extends RecipientNode> items) {
        clear();
        addAll(items);
    }
}
