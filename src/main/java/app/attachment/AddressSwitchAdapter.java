/*
 * Shows each account's address with a switch that is on when that address is the account's BCC
 * address. Rows reuse recycled views through an AddressSwitchHolder in the view tag, and each bind
 * attaches an AddressSwitchListener that toggles the switch and stores or clears the BCC address
 * through AccountManager.
 */
package app.attachment;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.syvafen.mail.R;

import app.mail.model.Account;
import app.theme.ThemeManager;

public final class AddressSwitchAdapter extends ArrayAdapter<Account> {
    private final LayoutInflater inflater;
    private final ThemeManager theme = ThemeManager.getInstance();

    public AddressSwitchAdapter(Context context) {
        super(context, 0);
        inflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        AddressSwitchHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.listitem_settings_no_icon_with_right_button, null);
            holder = new AddressSwitchHolder();
            holder.switchButton = (ImageButton) convertView.findViewById(R.id.switch_button);
            holder.nameLabel = (TextView) convertView.findViewById(R.id.name);
            holder.rowView = convertView.findViewById(R.id.click_section);

            convertView.setTag(holder);
        } else {
            holder = (AddressSwitchHolder) convertView.getTag();
        }

        bindView(position, holder);

        return convertView;
    }

    /**
     * Themes the row first, then fills it; the listener is rebuilt on each bind so that a recycled
     * row writes to its current account.
     */
    private void bindView(final int position, AddressSwitchHolder holder) {
        applyTheme(position, holder);
        Account account = getItem(position);
        final long accountId = account.getAccountId();
        String address = String.format("%s@%s", account.getEmailAddrHeader(), account.getEmailAddrTail());

        holder.nameLabel.setText(address);
        holder.switchButton.setOnClickListener(new AddressSwitchListener(this, holder, accountId, address));
        // The comparison ignores case, so a stored BCC address that differs from the shown address
        // only in letter case still shows the switch on.
        boolean bccAddressEnabled = address.equalsIgnoreCase(account.getBccAddress());
        holder.switchButton.setSelected(bccAddressEnabled);
    }

    /**
     * Same position rule as the other settings lists: a lone row gets the single background,
     * otherwise the rows get first, middle and last.
     */
    private void applyTheme(int position, AddressSwitchHolder holder) {
        if (getCount() == 1) {
            holder.rowView.setBackgroundDrawable(theme.getDrawable(R.drawable.listitem_setting_no_icon_single_bg_theme_l));
        } else if (position == 0) {
            holder.rowView.setBackgroundDrawable(theme.getDrawable(R.drawable.listitem_setting_no_icon_first_bg_theme_l));
        } else if (position == getCount() - 1) {
            holder.rowView.setBackgroundDrawable(theme.getDrawable(R.drawable.listitem_setting_no_icon_last_bg_theme_l));
        } else {
            holder.rowView.setBackgroundDrawable(theme.getDrawable(R.drawable.listitem_setting_no_icon_middle_bg_theme_l));
        }
        holder.nameLabel.setTextColor(theme.getColor(R.color.listitem_settings_tag_text_color_theme_l));
        holder.switchButton.setImageDrawable(theme.getDrawable(R.drawable.settings_switch_button_theme_l));
    }
}
