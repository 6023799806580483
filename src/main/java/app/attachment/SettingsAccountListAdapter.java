/*
 * Shows the accounts in the settings screen, one row each with an icon, address, divider and
 * arrow, stored in the ArrayAdapter that the caller fills. getView reuses a
 * SettingsAccountViewHolder. bindRow then restyles the row from ThemeManager, attaches an
 * AccountItemClickListener, and marks the default account's icon and name as selected. The click
 * listener casts the context field to an Activity, so the adapter must be built with an Activity
 * context.
 */
package app.attachment;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import account.AccountManager;
import app.mail.model.Account;
import app.theme.ThemeManager;

import com.syvafen.mail.R;

public final class SettingsAccountListAdapter extends ArrayAdapter<Account> {

    private final ThemeManager theme;
    private final LayoutInflater inflater;
    final Context context;

    public SettingsAccountListAdapter(Context context) {
        // Resource id 0 is passed because getView inflates its own layout and never uses
        // ArrayAdapter's default row view.
        super(context, 0);
        this.theme = ThemeManager.getInstance();
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        SettingsAccountViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.listitem_settings_main_body, null);
            holder = new SettingsAccountViewHolder();
            holder.icon = (ImageView) convertView.findViewById(R.id.icon);
            holder.name = (TextView) convertView.findViewById(R.id.name);
            holder.clickSection = convertView.findViewById(R.id.click_section);
            holder.divider = convertView.findViewById(R.id.divider);
            holder.arrow = (ImageView) convertView.findViewById(R.id.arrow);
            convertView.setTag(holder);
        } else {
            holder = (SettingsAccountViewHolder) convertView.getTag();
        }

        bindRow(position, holder);

        return convertView;
    }

    private void bindRow(int position, SettingsAccountViewHolder holder) {
        bindBackground(position, holder);

        final Account account = getItem(position);
        // A new listener on each bind ties a recycled row's click to the account it now shows.
        holder.clickSection.setOnClickListener(new AccountItemClickListener(this, account));
        String accountName;
        accountName = String.format("%s@%s", account.getEmailAddrHeader(), account.getEmailAddrTail());
        holder.name.setText(accountName);

        // The default account is looked up on each bind, so rows already on screen keep their old
        // selected state until they are bound again.
        Account defaultAccount = AccountManager.getInstance().getDefaultAccount();
        if (defaultAccount != null && defaultAccount.getAccountId() == account.getAccountId()) {
            holder.icon.setSelected(true);
            holder.name.setSelected(true);
        } else {
            holder.icon.setSelected(false);
            holder.name.setSelected(false);
        }
    }

    private void bindBackground(int position, SettingsAccountViewHolder holder) {
        // Only the first row gets the first-row background; every later row, including the last,
        // uses the middle one.
        if (position == 0) {
            holder.clickSection.setBackgroundDrawable(theme
                    .getDrawable(R.drawable.listitem_setting_has_icon_first_bg_theme_l));
        } else {
            holder.clickSection.setBackgroundDrawable(theme
                    .getDrawable(R.drawable.listitem_setting_has_icon_middle_bg_theme_l));
        }
        // All theme styling is reapplied on every bind, so a recycled row always picks up the
        // current theme.
        holder.name.setTextColor(theme
                .getColorStateList(R.color.listitem_setup_account_addr_text_color_theme_l));

        holder.icon.setImageDrawable(theme.getDrawable(R.drawable.ic_setting_email_avatar_theme_l));
        holder.divider.setBackgroundColor(theme
                .getColor(R.color.listitem_settings_divider_color_theme_l));
        holder.arrow.setImageDrawable(theme
                .getDrawable(R.drawable.listitem_setting_right_arrow_icon_theme_l));

    }
}
