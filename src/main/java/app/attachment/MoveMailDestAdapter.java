/*
 * Lists the folders a message can be moved into, drawing each one as an indented row with a type
 * icon and a name. The owning activity supplies the list through setFolders, which replaces the
 * contents and refreshes the view. getView reuses a FolderItemViewHolder and loads four dimension
 * values on first use into static fields shared by all instances. It then offsets the icon and
 * separator by the node's level, capped at 3. Each row with a folder gets a
 * DestFolderClickListener, which reads this adapter's ids and activity to return the choice as the
 * activity's result.
 */
package app.attachment;

import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.folder.RecipientNode;
import app.mail.model.FolderType;
import app.mail.model.MailFolder;
import app.theme.ThemeManager;

import com.syvafen.mail.R;
import com.syvafen.mail.activity.MoveMailDestActivity;
import com.syvafen.mail.util.MailUiHelper;

import java.util.ArrayList;
import java.util.List;

public class MoveMailDestAdapter extends BaseAdapter {

    /**
     * These four fields are package-visible because DestFolderClickListener reads them to build
     * the result intent and finish the activity.
     */
    final MoveMailDestActivity activity;
    final long accountId;
    final long folderId;
    final String msgId;
    private final List<RecipientNode> folders = new ArrayList<RecipientNode>();
    private final LayoutInflater inflater;
    private final Resources resources;
    private final ThemeManager theme;

    /**
     * Static pixel sizes fetched on first use. -1 means not loaded yet; once set, they are shared
     * by every instance and are never reset here.
     */
    private static int iconWidth = -1;
    private static int iconMarginLeft = -1;
    private static int nameMarginLeft = -1;
    private static int indentStep = -1;

    public MoveMailDestAdapter(MoveMailDestActivity activity, long accountId, long folderId,
            String msgId) {
        this.activity = activity;
        this.accountId = accountId;
        this.folderId = folderId;
        this.msgId = msgId;
        this.inflater = this.activity.getLayoutInflater();
        this.resources = this.activity.getResources();
        this.theme = ThemeManager.getInstance();
    }

    /**
     * Copies the nodes, so the adapter keeps no reference to the caller's list; passing null makes
     * addAll throw.
     */
    public void setFolders(List<RecipientNode> folders) {
        this.folders.clear();
        this.folders.addAll(folders);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return folders.size();
    }

    /**
     * getItem and getItemId give null and 0 for every position. Each row carries its folder in the
     * click listener set in getView instead.
     */
    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0L;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        FolderItemViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.listitem_move_mail_dest_folder, null);
            holder = new FolderItemViewHolder();
            holder.contentContainer = convertView.findViewById(R.id.content_container);
            holder.folderIcon = (ImageView) convertView.findViewById(R.id.folder_icon_imageview);
            holder.folderName = (TextView) convertView.findViewById(R.id.folder_name_textview);
            holder.separator = convertView.findViewById(R.id.sep);
            convertView.setTag(holder);
        } else {
            holder = (FolderItemViewHolder) convertView.getTag();
        }

        // initialize dimension constants
        if (iconWidth < 0) {
            iconWidth = resources.getDimensionPixelOffset(
                    R.dimen.listitem_move_mail_dest_folder_icon_width);
        }
        if (iconMarginLeft < 0) {
            iconMarginLeft = resources.getDimensionPixelOffset(
                    R.dimen.listitem_move_mail_dest_folder_icon_margin_left);
        }
        if (nameMarginLeft < 0) {
            nameMarginLeft = resources.getDimensionPixelOffset(
                    R.dimen.listitem_move_mail_dest_folder_name_margin_left);
        }
        if (indentStep < 0) {
            indentStep = resources.getDimensionPixelOffset(
                    R.dimen.listitem_move_mail_dest_subfolder_indent_step);
        }

        RecipientNode node = folders.get(position);
        // The level sets the indent and also decides how many leading names are dropped from the
        // label.
        int level = node.getLevel();

        // indent at most three levels
        if (level > 3) {
            level = 3;
        }

        MailFolder folder = node.getSource();

        holder.contentContainer
                .setBackgroundDrawable(theme.getDrawable(R.drawable.listitem_global_bg_theme_l));
        // The icon's left margin is indentStep × level + iconMarginLeft. For example, indentStep
        // 16 and iconMarginLeft 12 at level 2 give 44 px.
        int left = indentStep * level;
        left += iconMarginLeft;
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) holder.folderIcon
                .getLayoutParams();
        layoutParams.leftMargin = left;
        holder.folderIcon.setLayoutParams(layoutParams);
        // A node without a source folder is drawn with the NORMAL folder icon and is disabled at
        // the end of getView.
        if (folder == null) {
            holder.folderIcon.setImageDrawable(MailUiHelper.folderIcon(FolderType.NORMAL));
        } else {
            holder.folderIcon.setImageDrawable(MailUiHelper.folderIcon(folder.getFolderType()));
        }

        holder.folderName
                .setTextColor(theme.getColorStateList(
                        R.color.listitem_move_mail_dest_folder_name_text_color_theme_l));

        // The label joins the names from index level onward with '/'. For example, names [Inbox,
        // Work, Q1] at level 1 give "Work/Q1". Because the level is capped at 3, a level-5 node
        // with six names [a, b, c, d, e, f] shows "d/e/f". The name list must hold at least level
        // entries, or subList throws.
        StringBuilder builder = new StringBuilder();
        List<String> names = node.getNameList();
        List<String> subnames = names.subList(level, names.size());
        for (int i = 0; i < subnames.size(); i++) {
            builder.append(subnames.get(i));
            if (i != subnames.size() - 1)
                builder.append("/");
        }
        holder.folderName.setText(builder.toString());

        // The separator starts under the name text. With indentStep 16, iconMarginLeft 12,
        // iconWidth 24 and nameMarginLeft 8 at level 2, its margin is 32 + 12 + 24 + 8 = 76 px.
        left = indentStep * level + iconMarginLeft + iconWidth + nameMarginLeft;
        layoutParams = (ViewGroup.MarginLayoutParams) holder.separator.getLayoutParams();
        layoutParams.leftMargin = left;
        holder.separator.setLayoutParams(layoutParams);
        holder.separator
                .setBackgroundColor(theme
                        .getColor(R.color.listitem_move_mail_dest_sep_color_theme_l));
        // The last row hides its separator with GONE, so no line is drawn below the final folder.
        if (position == (folders.size() - 1)) {
            holder.separator.setVisibility(View.GONE);
        } else {
            holder.separator.setVisibility(View.VISIBLE);
        }

        // A new listener is made on each bind, so a recycled row never reports the folder it
        // showed before. Rows without a folder get no listener and are disabled.
        if (folder == null) {
            holder.contentContainer.setEnabled(false);
            holder.contentContainer.setOnClickListener(null);
        } else {
            holder.contentContainer.setEnabled(true);
            holder.contentContainer.setOnClickListener(new DestFolderClickListener(this, folder));
        }

        return convertView;
    }
}
