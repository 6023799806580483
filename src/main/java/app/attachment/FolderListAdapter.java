package app.attachment;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvafen.mail.R;
import com.syvafen.mail.util.MailUiHelper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import account.AccountMailCache;
import app.folder.FolderType;
import app.folder.MailFolder;
import app.folder.MessageItem;
import app.folder.RecipientNode;
import app.folder.ServerFolder;
import app.theme.ThemeManager;

/**
 * Lists special folders first in a fixed type order, then normal folders as an indented tree.
 */
public class FolderListAdapter extends ArrayAdapter<FolderItem> {
    private final LayoutInflater inflater;
    private final ThemeManager themeManager;
    private final int indentStep;

    MailFolder selectedFolder;

    FolderSelectListener folderSelectListener;

    public FolderListAdapter(Context context) {
        super(context, 0);

        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.themeManager = ThemeManager.getInstance();

        indentStep = context.getResources().getDimensionPixelSize(R.dimen.listitem_folder_list_subfolder_indent_step);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        FolderViewHolder holder;

        if (convertView == null) {
            convertView = this.inflater.inflate(R.layout.listitem_folder_list, parent, false);

            holder = new FolderViewHolder();
            holder.icon = (ImageView) convertView.findViewById(R.id.icon);
            holder.displayName = (TextView) convertView.findViewById(R.id.display_name);
            holder.badge = (TextView) convertView.findViewById(R.id.badge);
            holder.divider = (ImageView) convertView.findViewById(R.id.divider);
            holder.clickWrapper = convertView.findViewById(R.id.click_wrapper);

            convertView.setTag(holder);
        } else {
            holder = (FolderViewHolder) convertView.getTag();
        }

        FolderItem item = getItem(position);

        // Indent is indentStep × level, with the level capped at 3. Items without a tree node sit
        // at 0.
        int level = 0;  //缩进层级，从0开始
        if (item.account == null) {
            level = 0;
        } else {
            level = item.account.getLevel();
            if (level > 3) {            //最多缩进3层
                level = 3;
            }
        }

        //不可点
        if(item.folder == null){
            holder.displayName.setEnabled(false);
            holder.icon.setEnabled(false);
        }else{
            holder.displayName.setEnabled(true);
            holder.icon.setEnabled(true);
        }

        //icon
        if(item.folder == null){
            holder.icon.setImageDrawable(MailUiHelper.folderKindIcon(FolderType.NORMAL));
        }else{
            holder.icon.setImageDrawable(MailUiHelper.folderKindIcon(item.folder.getFolderType()));
        }

        ViewGroup.MarginLayoutParams iconLayout = (ViewGroup.MarginLayoutParams) holder.icon.getLayoutParams();
        iconLayout.leftMargin = this.indentStep * level;
        holder.icon.setLayoutParams(iconLayout);

        //display name
        if(item.account == null){           //只显示文件夹名
            holder.displayName.setText(item.folder.getName());
        }else{                              //全路径名
            List<String> nameList = item.account.getNameList();
            // Leading names up to the capped level are dropped. A path a/b/c/d/e at level 4 is
            // drawn at indent 3 and labelled "d/e".
            List<String> subList = nameList.subList(level, nameList.size());
            holder.displayName.setText(TextUtils.join("/", subList));
        }
        holder.displayName.setTextColor(this.themeManager.getColorStateList(R.color.listitem_folder_list_display_name_text_color_theme_l));

        //divider
        holder.divider.setBackgroundDrawable(this.themeManager.getDrawable(R.drawable.listitem_folder_list_divider_theme_l));

        //badge
        int unread;
        if(item.folder == null){
            holder.badge.setVisibility(View.GONE);
        }else{
            // Drafts count children flagged in the account mail cache rather than using the unread
            // count.
            if(item.folder.getFolderType() == FolderType.DRAFT){
                unread = 0;
                for(MessageItem messageItem : item.folder.getMessages()){
                    if(AccountMailCache.forAccount(messageItem.getAccountId()).isSendFailed(messageItem.getMsgId())){
                        unread++;
                    }
                }
            }else{
                unread = item.folder.getUnreadCount();
            }
            // A zero count hides the badge. Counts above 99 show "99+".
            if(unread == 0){
                holder.badge.setVisibility(View.GONE);
            }else{
                holder.badge.setVisibility(View.VISIBLE);
                String text;
                if(unread > 99){
                    text = "99+";
                }else{
                    text = "" + unread;
                }
                holder.badge.setText(text);
            }
        }
        holder.badge.setBackgroundDrawable(this.themeManager.getDrawable(R.drawable.listitem_folder_list_badge_background_theme_l));
        holder.badge.setTextColor(this.themeManager.getColorStateList(R.color.listitem_folder_list_badge_text_color_theme_l));

        //选择
        if (this.selectedFolder == null || item.folder == null || this.selectedFolder.getFolderId() != item.folder.getFolderId()) {
            holder.icon.setSelected(false);
            holder.displayName.setSelected(false);
        } else {
            holder.icon.setSelected(true);
            holder.displayName.setSelected(true);
        }

        // A new listener is made per bind because it captures the item, so a recycled view acts on
        // its current row.
        holder.clickWrapper.setOnClickListener(new FolderItemClickListener(this, item));

        return convertView;
    }

    public void setSelectedFolder(MailFolder folder) {
        this.selectedFolder = folder;
    }

    public void clearFolders() {
        clear();
    }

    public void setFolders(Collection<? extends MailFolder> folders) {
        // Clears first so each call replaces the list rather than appending to it.
        clear();
        // Insertion order fixes the display order. Types not listed follow TRASH, and NORMAL is
        // added last. Empty type lists add nothing.
        Map<FolderType, List<FolderItem>> map = new LinkedHashMap();
        map.put(FolderType.INBOX, new ArrayList(1));
        map.put(FolderType.UNREAD, new ArrayList(1));
        map.put(FolderType.STARRED, new ArrayList(1));
        map.put(FolderType.SENT, new ArrayList(1));
        map.put(FolderType.DRAFT, new ArrayList(1));
        map.put(FolderType.ARCHIVE, new ArrayList(1));
        map.put(FolderType.SPAM, new ArrayList(1));
        map.put(FolderType.TRASH, new ArrayList(1));
        List<app.mail.model.MailFolder> normalFolders = new ArrayList();
        for (MailFolder folder : folders) {
            if (folder.getFolderType() != FolderType.NORMAL) {
                if (!map.containsKey(folder.getFolderType())) {
                    map.put(folder.getFolderType(), new ArrayList(1));
                }
                ((List) map.get(folder.getFolderType())).add(new FolderItem(folder, null));
            } else {
                // Normal folders are cast to ServerFolder. Folders without FolderInfo are left out
                // of the tree.
                app.mail.model.MailFolder folderInfo = ((ServerFolder) folder).getFolderInfo();
                if (folderInfo != null) {
                    normalFolders.add(folderInfo);
                }
            }
        }
        List<FolderItem> list = new ArrayList();
        for (RecipientNode recipientNode : RecipientNode.buildRecipientTree(normalFolders)) {
            app.mail.model.MailFolder node = recipientNode.getSource();
            // Tree nodes without a source become disabled placeholder rows. Sources whose folder
            // lookup returns null are dropped.
            if (node == null) {
                list.add(new FolderItem(null, recipientNode));
            } else {
                MailFolder normal = MailFolder.getFolder(node.getAccountId(), node.getRowId());
                if (normal != null) {
                    list.add(new FolderItem(normal, recipientNode));
                }
            }
        }
        map.put(FolderType.NORMAL, list);
        List<FolderItem> allFolders = new ArrayList();
        for (Map.Entry<FolderType, List<FolderItem>> entry : map.entrySet()) {
            for (FolderItem item : entry.getValue()) {
                allFolders.add(item);
            }
        }
        addAll(allFolders);
    }

    public void setFolderSelectListener(FolderSelectListener listener) {
        folderSelectListener = listener;
    }
}
