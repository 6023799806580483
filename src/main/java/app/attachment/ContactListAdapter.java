/*
 * Shows contact suggestions for a recipient picker inside a fragment. setContacts copies the
 * non-null matches and toggles the list's visibility. getView recycles rows through a holder kept
 * as the view tag, and bindContact fills each row with theme colors, the contact's text and
 * avatar, and an activated state taken from the fragment's current recipients. A single click
 * listener serves every row and reads the contact from the tapped row's holder.
 */
package app.attachment;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.syvafen.mail.R;
import com.syvafen.mail.util.MailUiHelper;

import app.folder.MatchedAddress;
import app.theme.ThemeManager;
import app.ui.ContactListFragment;

import java.util.ArrayList;
import java.util.List;

public class ContactListAdapter extends BaseAdapter {
    /**
     * ContactItemClickListener reads this field to look up, add and remove recipients.
     */
    ContactListFragment fragment;
    private Context context;
    private LayoutInflater inflater;
    private ThemeManager themeManager;
    /**
     * Backing list for the rows. It changes only in setContacts and never holds null entries.
     */
    private List<MatchedAddress> contacts = new ArrayList<>();
    /**
     * One listener serves all rows. It needs no per-row state because it reads the holder from the
     * clicked view.
     */
    private ContactItemClickListener contactClickListener = new ContactItemClickListener(this);
    /**
     * The click listener hides this view after adding a contact, and setContacts hides it when
     * there are no matches.
     */
    ListView listView;

    public ContactListAdapter(ContactListFragment fragment, ListView listView) {
        this.fragment = fragment;
        this.listView = listView;
        this.context = this.fragment.getActivity();
        this.themeManager = ThemeManager.getInstance();
        this.inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * A null or empty list only hides the list view and leaves the held contacts and the adapter
     * as they were. Otherwise the list is refilled and null entries are skipped; for example, [a,
     * null, b] yields two rows.
     */
    public void setContacts(List<MatchedAddress> contacts){
        if(contacts == null || contacts.isEmpty()){
            this.listView.setVisibility(View.INVISIBLE);
        }else{
            this.listView.setVisibility(View.VISIBLE);

            this.contacts.clear();
            for(MatchedAddress address : contacts){
                if(address != null){
                    this.contacts.add(address);
                }
            }

            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return contacts.size();
    }

    @Override
    public Object getItem(int i) {
        return contacts.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The row id is simply its position in the list.
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MatchedAddressViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new MatchedAddressViewHolder();

            // The row is inflated with no parent. The holder is filled once and stored as the tag,
            // so recycled rows skip the findViewById lookups.
            convertView = this.inflater.inflate(R.layout.listitem_contact_list_child_normal, null);
            viewHolder.dividerAbove = convertView.findViewById(R.id.listitem_contact_list_child_normal_divider_above);
            viewHolder.dividerBelow = convertView.findViewById(R.id.listitem_contact_list_child_normal_divider_below);
            viewHolder.portraitView = (ImageView) convertView.findViewById(R.id.listitem_contact_list_child_portarit);
            viewHolder.root = convertView;
            viewHolder.nickNameView = (TextView) convertView.findViewById(R.id.listitem_contact_list_child_nick_name);
            viewHolder.addressView = (TextView) convertView.findViewById(R.id.listitem_contact_list_child_address);
            viewHolder.checkBox = convertView.findViewById(R.id.listitem_contact_list_child_checkbox);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (MatchedAddressViewHolder) convertView.getTag();
        }

        MatchedAddress bean = contacts.get(position);

        // Both steps run on every call because a recycled row still carries the previous contact's
        // dividers, text and state.
        updateDivider(position, viewHolder);
        bindContact(bean, viewHolder);

        return convertView;
    }

    private void bindContact(MatchedAddress bean, MatchedAddressViewHolder viewHolder) {
        //昵称
        viewHolder.nickNameView.setTextColor(this.themeManager.getColor(R.color.listitem_contact_list_child_normal_nickname_text_color_theme_l));
        viewHolder.nickNameView.setText(bean.displayName);

        //邮箱地址
        viewHolder.addressView.setTextColor(this.themeManager.getColor(R.color.listitem_contact_list_child_normal_address_text_color_theme_l));
        // The shown address is the same key the fragment stores, so the activated check below and
        // the click listener agree on it.
        String address = ContactListFragment.buildAddressKey(bean.mailAddressHeader, bean.mailAddressTail);
        viewHolder.addressView.setText(address);

        // These fields are copied into the holder so ContactItemClickListener can rebuild the key
        // and add the recipient without knowing the list position.
        viewHolder.contactName = bean.displayName;
        viewHolder.contactEmail = bean.mailAddressHeader;
        viewHolder.contactAddress = bean.mailAddressTail;

        //背景
        viewHolder.root.setBackgroundDrawable(this.themeManager.getDrawable(R.drawable.listitem_contact_list_item_bg_theme_l));
        viewHolder.root.setOnClickListener(this.contactClickListener);

        //复选框
        viewHolder.checkBox.setBackgroundDrawable(this.themeManager.getDrawable(R.drawable.listitem_contact_list_checkbox_theme_l));

        viewHolder.portraitView.setImageDrawable(MailUiHelper.avatarForDomain(bean.mailAddressTail));

        // Activated is set in both branches because a recycled row may still be activated from an
        // earlier contact.
        if(this.fragment.containsAddress(address)){
            viewHolder.root.setActivated(true);
        }else{
            viewHolder.root.setActivated(false);
        }
    }

    private void updateDivider(int position, MatchedAddressViewHolder viewHolder) {
        //分割线颜色
        int dividerColor = this.themeManager.getColor(R.color.listitem_contact_list_child_normal_divider_color_theme_l);
        viewHolder.dividerAbove.setBackgroundColor(dividerColor);
        viewHolder.dividerBelow.setBackgroundColor(dividerColor);

        //是否下方分割线
        viewHolder.dividerAbove.setVisibility(View.INVISIBLE);     //上方始终无分割线

        // With four contacts, positions 0 to 2 show the lower divider and position 3 does not.
        if(position == this.contacts.size() - 1){               //最后一条下方无分割线
            viewHolder.dividerBelow.setVisibility(View.INVISIBLE);
        }else{
            viewHolder.dividerBelow.setVisibility(View.VISIBLE);
        }
    }
}
