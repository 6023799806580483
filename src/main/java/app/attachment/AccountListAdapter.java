/*
 * Shows mail accounts as list rows with an avatar, a name, a divider and an unread badge, all
 * styled from ThemeManager each time a row is bound. Rows are recycled through a view holder kept
 * in the view's tag. The row whose account id matches the selected item is drawn selected.
 * replaceItems and clearItems change the list through ArrayAdapter, while setSelectedItem only
 * takes effect when rows are next bound.
 */
package app.attachment;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvafen.mail.R;
import com.syvafen.mail.util.MailUiHelper;

import app.theme.ThemeManager;
import app.folder.MailAccount;
import app.folder.SingleAccount;
import app.mail.model.Account;
import account.AccountManager;

import java.util.Collection;

public class AccountListAdapter extends ArrayAdapter<MailAccount> {
	private final LayoutInflater inflater;
	private final ThemeManager themeManager;
	private MailAccount selectedItem;

	public AccountListAdapter(Context context) {
		// Resource id 0 because getView inflates its own row layout and never uses the
		// ArrayAdapter default view.
		super(context, 0);
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		themeManager = ThemeManager.getInstance();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		AccountListViewHolder viewHolder = null;

		// Only a fresh row is inflated and has its child views looked up; a recycled row brings
		// its holder back through getTag.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.listitem_account_list,
					parent, false);
			viewHolder = new AccountListViewHolder();

			viewHolder.avatar = (ImageView) convertView
					.findViewById(R.id.avatar);
			viewHolder.nameText = (TextView) convertView
					.findViewById(R.id.email_addr);
			viewHolder.removeIcon = (ImageView) convertView
					.findViewById(R.id.divider);
			viewHolder.item = convertView.findViewById(R.id.badge);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (AccountListViewHolder) convertView.getTag();
		}

		// Every visible state is set on each bind, so a recycled row never keeps the previous
		// account's badge or selection.
		MailAccount account = getItem(position);
		viewHolder.nameText.setText(account.getName());
		viewHolder.nameText.setTextColor(themeManager
				.getColorStateList(R.color.listitem_account_list_email_addr_text_color_theme_l));
		viewHolder.avatar.setImageDrawable(loadAvatar(account));
		viewHolder.avatar.setBackgroundDrawable(themeManager
				.getDrawable(R.drawable.listitem_account_list_avatar_background_theme_l));

		viewHolder.removeIcon
				.setBackgroundDrawable(themeManager
						.getDrawable(R.drawable.listitem_account_list_divider_theme_l));
		// INVISIBLE keeps the badge's space in the layout, so the row's other views keep their
		// positions whether or not there is unread mail.
		if(account.getUnreadCount() == 0){
			viewHolder.item.setVisibility(View.INVISIBLE);
		}else{
			viewHolder.item.setVisibility(View.VISIBLE);
			viewHolder.item
					.setBackgroundDrawable(themeManager
							.getDrawable(R.drawable.listitem_account_list_badge_background_theme_l));
		}


		// Accounts are matched by id rather than by reference, so a new MailAccount object with
		// the same id, as after replaceItems, stays highlighted.
		if (selectedItem != null && selectedItem.getId() == account.getId()) {
			viewHolder.nameText.setSelected(true);
			viewHolder.avatar.setSelected(true);
		} else {
			viewHolder.nameText.setSelected(false);
			viewHolder.avatar.setSelected(false);
		}
		return convertView;
	}

	/**
	 * @param selectedItem
	 *            the selectedItem to set
	 */
	public void setSelectedItem(MailAccount selectedItem) {
		this.selectedItem = selectedItem;
	}

	public void clearItems() {
		clear();
	}

	public void replaceItems(Collection<? extends MailAccount> items) {
		clear();
		addAll(items);
	}

	/**
	 * Only SingleAccount entries get a per-account avatar, with empty strings passed when the
	 * account is not found. All other entries get the unified avatar.
	 */
	private Drawable loadAvatar(final MailAccount account) {
		Drawable drawable;

		// The per-account avatar is derived from the stored email address tail and receive server
		// address of the account with this id.
		if (account instanceof SingleAccount) {
			Account accountInfo = AccountManager.getInstance()
					.getAccountById(account.getId());
			String emailAddrTail = accountInfo != null ? accountInfo
					.getEmailAddrTail() : "";
			drawable = MailUiHelper.avatarForAccount(emailAddrTail,
					accountInfo != null ? accountInfo.getReceiveServerAddr() : "");
		} else {
			drawable = themeManager
					.getDrawable(R.drawable.avatar_unified_theme_l);
		}

		return drawable;
	}

}
