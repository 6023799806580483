/*
 * Backs an expandable contact picker in which each group holds contacts. Each child row is either
 * a pinned letter separator (type 0) or a normal contact row (type 1), and each type has its own
 * layout. setGroups keeps only non-null, non-empty groups. Expand and collapse callbacks record
 * group positions in expandedGroups, which drive the indicator icon and the divider above the next
 * group. Normal rows share one ContactClickListener that reads the row's holder from its tag and
 * adds or removes the address in the owning ContactListFragment. Binding asks the same fragment
 * whether an address is chosen, to set the row's activated state.
 */
package app.attachment;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvafen.mail.R;
import com.syvafen.mail.util.MailUiHelper;

import app.folder.ContactGroup;
import app.folder.ContactItem;
import app.theme.ThemeManager;
import app.ui.ContactListFragment;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class ContactExpandableAdapter extends BaseExpandableListAdapter {

	private final LayoutInflater inflater;
	private List<ContactGroup> groups = new ArrayList<ContactGroup>();
	/**
	 * Holds the positions of expanded groups, not ids; it is updated only by onGroupExpanded and
	 * onGroupCollapsed.
	 */
	private HashSet<Integer> expandedGroups = new HashSet<Integer>();
	/**
	 * Package-private so ContactClickListener can reach the fragment to toggle recipients.
	 */
	ContactListFragment fragment;
	ThemeManager themeManager;
	ContactClickListener clickListener;

	/**
	 * Sole constructor
	 * 
	 * @param fragment
	 */
	public ContactExpandableAdapter(ContactListFragment fragment) {
		themeManager = ThemeManager.getInstance();
		clickListener = new ContactClickListener(this);
		// The fragment must already be attached, since getActivity supplies the inflater.
		inflater = (LayoutInflater) fragment.getActivity().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		this.fragment = fragment;
	}

	public void setGroups(List<ContactGroup> data) {
		// Clears first, so null data leaves the adapter empty. Example: [A with 3 contacts, null,
		// B with none] keeps only A, so A becomes group position 0.
		groups.clear();
		if (data != null) {
			for (ContactGroup item : data) {
				if (item != null && !item.getContacts().isEmpty()) {
					groups.add(item);
				}
			}
		}
		notifyDataSetChanged();
	}

	public int indexOfContact(int groupIndex, String letter) {
		// groupIndex is a position in the filtered list, so indices into the caller's original
		// data may be shifted.
		return groups.get(groupIndex).getLetterIndex(letter);
	}

	public String[] getGroupEmails(int groupIndex) {
		return groups.get(groupIndex).getLetters();
	}

	public boolean hasContacts(int groupIndex) {
		return groups.get(groupIndex).getContacts().size() > 0;
	}

	@Override
	public int getGroupCount() {
		return groups.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return groups.get(groupPosition).getContacts().size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return groups.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return groups.get(groupPosition).getContacts().get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Pinned separator rows report as not selectable, so the list does not treat them as
		// clickable children.
		ContactItem recipient = groups.get(groupPosition).getContacts()
				.get(childPosition);
		return !recipient.pinned;
	}

	@Override
	public void onGroupCollapsed(int groupPosition) {
		// The int is boxed to Integer, so HashSet.remove drops that position value. The refresh
		// redraws the indicators and the next group's divider.
		expandedGroups.remove(groupPosition);
		notifyDataSetChanged();
	}

	@Override
	public void onGroupExpanded(int groupPosition) {
		expandedGroups.add(groupPosition);
		notifyDataSetChanged();
	}

	@Override
	public int getChildType(int groupPosition, int childPosition) {
		List<ContactItem> contactList = groups.get(groupPosition).getContacts();
		// Returns 0 for pinned separators and 1 for contacts. The value must stay below
		// getChildTypeCount so the list only hands getChildView a recycled view of the same type.
		return contactList.get(childPosition).pinned ? 0 : 1;
	}

	@Override
	public int getChildTypeCount() {
		return 2;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		GroupViewHolder groupViewHolder = null;
		if (convertView == null) {
			groupViewHolder = new GroupViewHolder();
			convertView = inflater.inflate(R.layout.listitem_contact_list_group, null);
			groupViewHolder.groupRoot = convertView;
			groupViewHolder.groupName = (TextView) convertView
					.findViewById(R.id.listitem_contact_list_group_name);
			groupViewHolder.expandIndicator = (ImageView) convertView
					.findViewById(R.id.listitem_contact_list_expand_indicator);
			groupViewHolder.groupDividerAbove = convertView
					.findViewById(R.id.listitem_contact_list_group_divider_above);
			groupViewHolder.groupDividerBelow = convertView
					.findViewById(R.id.listitem_contact_list_group_divider_below);
			convertView.setTag(groupViewHolder);
		} else {
			groupViewHolder = (GroupViewHolder) convertView.getTag();
		}
		ContactGroup groupItem = groups.get(groupPosition);
		bindGroupTitle(groupViewHolder, groupItem);
		updateGroupIndicator(groupViewHolder, groupPosition);
		applyGroupBackground(groupViewHolder, groupItem);
		bindGroupDividers(groupPosition, groupViewHolder);
		return convertView;
	}
	
	private void applyGroupBackground(GroupViewHolder groupViewHolder, ContactGroup groupItem){
		groupViewHolder.groupRoot.setBackgroundDrawable(themeManager.getDrawable(R.drawable.listitem_contact_list_group_item_bg_theme_l));
	}

	private void updateGroupIndicator(GroupViewHolder groupViewHolder,
			int groupPosition) {
		// The indicator reflects expandedGroups, not the isExpanded argument.
		if (this.expandedGroups.contains(groupPosition)) {
			groupViewHolder.expandIndicator.setImageDrawable(themeManager
					.getDrawable(R.drawable.listitem_contact_list_group_indicator_expanded_theme_l));
		} else {
			groupViewHolder.expandIndicator.setImageDrawable(themeManager
					.getDrawable(R.drawable.listitem_contact_list_group_indicator_collapsed_theme_l));
		}
	}

	private void bindGroupTitle(GroupViewHolder groupViewHolder,
			ContactGroup groupItem) {
		groupViewHolder.groupName.setText(groupItem.name);
		groupViewHolder.groupName.setTextColor(themeManager
				.getColor(R.color.listitem_contact_list_group_name_text_color_theme_l));
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		// The type picks the layout and which holder fields get filled. Separator holders leave
		// portrait, names and checkbox null, and contact holders leave separatorIndex null, so the
		// bind helpers below each check pinned before touching them.
		int type = getChildType(groupPosition, childPosition);
		ContactViewHolder viewHolder = null;
		if (convertView == null) {
			viewHolder = new ContactViewHolder();
			switch (type) {
			case 0:
				convertView = inflater.inflate(
						R.layout.listitem_contact_list_child_seperator, null);
				viewHolder.separatorIndex = (TextView) convertView
						.findViewById(R.id.listitem_contact_list_child_seperator_index);
				viewHolder.dividerAbove = convertView
						.findViewById(R.id.listitem_contact_list_child_seperator_divider_above);
				viewHolder.dividerBelow = convertView
						.findViewById(R.id.listitem_contact_list_child_seperator_divider_below);
				break;
			case 1:
				convertView = inflater.inflate(
						R.layout.listitem_contact_list_child_normal, null);
				viewHolder.dividerAbove = convertView
						.findViewById(R.id.listitem_contact_list_child_normal_divider_above);
				viewHolder.dividerBelow = convertView
						.findViewById(R.id.listitem_contact_list_child_normal_divider_below);
				viewHolder.portrait = (ImageView) convertView
						.findViewById(R.id.listitem_contact_list_child_portarit);
				viewHolder.nickName = (TextView) convertView
						.findViewById(R.id.listitem_contact_list_child_nick_name);
				viewHolder.address = (TextView) convertView
						.findViewById(R.id.listitem_contact_list_child_address);
				viewHolder.checkbox = convertView
						.findViewById(R.id.listitem_contact_list_child_checkbox);
				break;
			}
			// root is what the click listener receives as the clicked view, and its tag is this
			// holder.
			viewHolder.root = convertView;
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ContactViewHolder) convertView.getTag();
		}
		ContactItem contact = groups.get(groupPosition).getContacts()
				.get(childPosition);
		bindSeparator(contact, viewHolder);
		bindContact(contact, viewHolder);
		bindChildDividers(groupPosition, childPosition, contact.pinned, viewHolder);
		return convertView;
	}
	

	private void bindGroupDividers(int groupPosition,
			GroupViewHolder groupViewHolder) {
		int color = themeManager.getColor(R.color.listitem_contact_list_group_divider_color_theme_l);
		groupViewHolder.groupDividerAbove.setBackgroundColor(color);
		groupViewHolder.groupDividerBelow.setBackgroundColor(color);
		// Shows the top divider only when the group above is expanded. Position 2 checks group 1,
		// and position 0 checks -1, which is never stored, so the first group has no top divider.
		if (expandedGroups.contains(groupPosition - 1)) {
			groupViewHolder.groupDividerAbove.setVisibility(View.VISIBLE);
		} else {
			groupViewHolder.groupDividerAbove.setVisibility(View.INVISIBLE);
		}
		groupViewHolder.groupDividerBelow.setVisibility(View.VISIBLE);
	}

	private void bindChildDividers(int groupPosition,int childPosition, boolean isPinned,
			ContactViewHolder viewHolder) {
		int color = 0;
		if (isPinned) {
			color = themeManager.getColor(R.color.listitem_contact_list_child_seperator_divider_color_theme_l);
		} else {
			color = themeManager.getColor(R.color.listitem_contact_list_child_normal_divider_color_theme_l);
		}
		viewHolder.dividerAbove.setBackgroundColor(color);
		viewHolder.dividerBelow.setBackgroundColor(color);
		
		// Visibility is changed only for contact rows. A separator view is only ever bound to
		// pinned rows, so its dividers keep the layout's visibility.
		if(!isPinned){
			viewHolder.dividerAbove.setVisibility(View.INVISIBLE);
			List<ContactItem> list = groups.get(groupPosition).getContacts();
			// The bottom divider appears only between two contact rows. Example: [sep A, Alice,
			// Anna, sep B, Bob] shows it under Alice, and hides it under Anna (next is a
			// separator) and under Bob (last child).
			if(childPosition != list.size() - 1 && !list.get(childPosition + 1).pinned){
				viewHolder.dividerBelow.setVisibility(View.VISIBLE);
			} else{
				viewHolder.dividerBelow.setVisibility(View.INVISIBLE);
			}
		}
		
	}

	private void bindSeparator(ContactItem contact,
			ContactViewHolder viewHolder) {
		if (contact.pinned) {
			viewHolder.root.setBackgroundColor(themeManager
					.getColor(R.color.listitem_contact_list_child_seperator_bg_theme_l));
			viewHolder.separatorIndex.setText(contact.letter);
			viewHolder.separatorIndex
					.setTextColor(themeManager
							.getColor(R.color.listitem_contact_list_child_seperator_text_color_theme_l));
		}
	}

	private void bindContact(ContactItem contact, ContactViewHolder viewholder) {
		if (!contact.pinned) {
			viewholder
					.nickName
					.setTextColor(themeManager
							.getColor(R.color.listitem_contact_list_child_normal_nickname_text_color_theme_l));
			viewholder.nickName.setText(contact.displayName);
			viewholder.address
					.setTextColor(themeManager
							.getColor(R.color.listitem_contact_list_child_normal_address_text_color_theme_l));
			// ContactClickListener builds the same key and containsAddress checks it, so the shown
			// text, the toggle and the highlight stay consistent.
			String address = ContactListFragment.buildAddressKey(
					contact.mailAddressHeader, contact.mailAddressTail);
			viewholder.address.setText(address);
			// The raw name and address parts are stored for the click listener, which rebuilds the
			// key from them.
			viewholder.contactName = contact.displayName;
			viewholder.contactAddress = contact.mailAddressHeader;
			viewholder.avatarKey = contact.mailAddressTail;
			viewholder.root.setBackgroundDrawable(themeManager
					.getDrawable(R.drawable.listitem_contact_list_item_bg_theme_l));
			// One shared listener serves all rows; it finds the contact through the root's tag.
			viewholder.root.setOnClickListener(clickListener);
			viewholder.checkbox
					.setBackgroundDrawable(themeManager
							.getDrawable(R.drawable.listitem_contact_list_checkbox_theme_l));
			viewholder.portrait.setImageDrawable(MailUiHelper.avatarForDomain(contact.mailAddressTail));
			// Activated marks already chosen recipients. It is reset on each bind because rows are
			// recycled.
			if (fragment.containsAddress(address)) {
				viewholder.root.setActivated(true);
			} else {
				viewholder.root.setActivated(false);
			}
		}

	}
}
