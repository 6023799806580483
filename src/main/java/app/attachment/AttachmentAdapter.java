/*
 * List adapter for an attachment-management screen: row 0 summarises all attachments, and each
 * later row shows one sender from items with its name, address, domain avatar and attachment
 * count. getView reuses a row view through the holder kept in its tag, then bindItem reapplies
 * theme colors and fills the row for its position. The contents change only through clearItems and
 * addItems, and nothing here notifies the list view of changes.
 */
package app.attachment;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.folder.EmailAddressItem;
import app.theme.ThemeManager;
import com.syvafen.mail.R;
import com.syvafen.mail.util.MailUiHelper;

import java.util.ArrayList;
import java.util.List;

public class AttachmentAdapter extends BaseAdapter {

    /**
     * Theme source for every color and drawable set in applyThemeColors and loadAvatar.
     */
    private final ThemeManager themeCache = ThemeManager.getInstance();
    final Context context;
    private final LayoutInflater inflater;
    final List<EmailAddressItem> items;
    
    public AttachmentAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.items = new ArrayList<EmailAddressItem>();
    }
    
    public final void clearItems() {
        this.items.clear();
    }
    
    /**
     * Appends without removing current entries, so replacing the list needs clearItems first;
     * duplicates are kept.
     */
    public final void addItems(List<EmailAddressItem> items) {
        this.items.addAll(items);
    }
    
    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so id 0 is the summary row and id n is items entry n-1.
        return position;
    }

    @Override
    public int getCount() {
        // Adds one for the summary row only when senders exist: 3 senders give 4 rows, and no
        // senders give 0 rows rather than a lone summary row.
        int count = items.size();
        if (0 != count) { // 有条目时额外显示“全部附件”项
            count += 1;
        }
        return count;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AttachmentSenderHolder holder;
        // A new view stores its holder as its tag and a recycled view hands it back, so every view
        // from this adapter carries a holder.
        if (null == convertView) {
            holder = new AttachmentSenderHolder();
            convertView = inflateItemView(holder);
            convertView.setTag(holder);
        } else {
            holder = (AttachmentSenderHolder) convertView.getTag();
        }
        
        bindItem(holder, position);
        return convertView;
    }

    private View inflateItemView(AttachmentSenderHolder holder) {
        View v = inflater.inflate(R.layout.listitem_attach_main, null);
        holder.subtitleView = (TextView) v.findViewById(R.id.address);
        holder.actionIcon = (ImageView) v.findViewById(R.id.arrow);
        holder.dateView = (TextView) v.findViewById(R.id.file_number);
        holder.iconView = (ImageView) v.findViewById(R.id.avatar);
        holder.rowView = v.findViewById(R.id.click_section);
        holder.actionWrapper = v.findViewById(R.id.divider);
        holder.titleView = (TextView) v.findViewById(R.id.name);
        return v;
    }
    
    private void bindItem(AttachmentSenderHolder holder, int position) {
        // Colors are reapplied on each bind because a recycled view keeps whatever the previous
        // row set.
        applyThemeColors(holder, position);
        if (position == 0) {
            holder.titleView.setText(R.string.attachment_management_all_attachments);
            holder.subtitleView.setVisibility(View.GONE);
            // The empty host makes loadAvatar pick the all-attachments drawable instead of a
            // domain avatar.
            holder.iconView.setImageDrawable(loadAvatar(""));
            holder.dateView.setText(formatCount(countAttachments()));
            holder.rowView.setOnClickListener(new AttachmentAllClickListener(this));
            
        } else {
            // Positions are shifted by one for the summary row, so position 1 reads items index 0.
            final EmailAddressItem item = items.get(position - 1);
            String name = item.getDisplayName();
            if (TextUtils.isEmpty(name)) {
                name = item.getLocalPart();
            }
            holder.titleView.setText(name);
            // Set back to visible because a recycled view may have been the summary row, which hid
            // it.
            holder.subtitleView.setVisibility(View.VISIBLE);
            holder.subtitleView.setText(String.format("%s@%s", item.getLocalPart(), item.getDomain()));
            holder.iconView.setImageDrawable(loadAvatar(item.getDomain()));
            holder.dateView.setText(formatCount(item.getAttachments().size()));
            // A new listener on each bind keeps the stored position matching this row after
            // recycling.
            holder.rowView.setOnClickListener(new AttachmentDetailClickListener(this, position));
        }
    }
    
    private int countAttachments() {
        int count = 0;
        for (EmailAddressItem item : items) {
            // Sums every sender's attachments for the summary row: senders with 3 and 5
            // attachments give 8.
            count += item.getAttachments().size();
        }
        return count;
    }
    
    private Drawable loadAvatar(String host) {
        Drawable d;
        // Also true for a sender whose domain is empty, which then shows the all-attachments icon
        // too.
        if (TextUtils.isEmpty(host)) {
            d = themeCache.getDrawable(R.drawable.listitem_attach_ic_all_attachment_theme_l);
        } else {
            d = MailUiHelper.avatarForDomain(host);
        }
        return d;
    }
    
    private void applyThemeColors(AttachmentSenderHolder holder, int position) {
        holder.subtitleView.setTextColor(themeCache.getColor(R.color.listitem_attach_manage_addr_theme_l));
        holder.actionIcon.setImageDrawable(themeCache.getDrawable(R.drawable.listitem_attach_right_arrow_icon_theme_l));
        holder.dateView.setTextColor(themeCache.getColor(R.color.listitem_attach_manage_info_theme_l));
        holder.rowView.setBackgroundDrawable(themeCache.getDrawable(R.drawable.listitem_attach_main_bg_theme_l));
        holder.actionWrapper.setBackgroundColor(themeCache.getColor(R.color.listitem_attach_divider_color_theme_l));
        holder.titleView.setTextColor(themeCache.getColor(R.color.listitem_attach_manage_name_theme_l));
    }

    private String formatCount(int attachments) {
        String txt = "";
        // A count of 1500 shows as 999+, 42 as 42, and zero or a negative count as an empty label.
        if (attachments > 999) {
            txt = "999+";
        } else if (attachments > 0) {
            txt = String.valueOf(attachments);
        }
        return txt;
    }
    
}
