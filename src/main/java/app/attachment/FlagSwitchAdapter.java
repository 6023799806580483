/*
 * Shows each account's address with a switch and persists taps through FlagSwitchListener and
 * AccountManager. Rows reuse recycled views through a FlagSwitchHolder kept in the view tag; each
 * bind themes the row by position, sets the label and switch state, and attaches a new listener
 * for that account.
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

/**
 * One switch per account, labelled with its address. The switch state is read from
 * isPasswordEnabled.
 */
public final class FlagSwitchAdapter extends ArrayAdapter<Account> {
    private final LayoutInflater inflater;
    private final ThemeManager theme = ThemeManager.getInstance();

    public FlagSwitchAdapter(Context context) {
        super(context, 0);

        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        FlagSwitchHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.listitem_settings_no_icon_with_right_button, null);
            holder = new FlagSwitchHolder();
            holder.switchButton = (ImageButton) convertView.findViewById(R.id.switch_button);
            holder.nameLabel = (TextView) convertView.findViewById(R.id.name);
            holder.rowView = convertView.findViewById(R.id.click_section);

            convertView.setTag(holder);
        } else {
            holder = (FlagSwitchHolder) convertView.getTag();
        }

        bindView(position, holder);

        return convertView;
    }

    /**
     * The listener is rebuilt on each bind so that a recycled row acts on the account it now
     * shows.
     */
    private void bindView(int position, FlagSwitchHolder holder) {
        applyTheme(position, holder);
        Account account = getItem(position);
        long accountId = account.getAccountId();

        String address = String.format("%s@%s", account.getEmailAddrHeader(), account.getEmailAddrTail());
        holder.nameLabel.setText(address);
        // The listener holds this row's holder, so it flips the same switch that was tapped.
        holder.switchButton.setOnClickListener(new FlagSwitchListener(this, holder, accountId));
        holder.switchButton.setSelected(account.isPasswordEnabled());
    }

    /**
     * A lone row gets the single background; otherwise position 0 gets first, the final position
     * gets last, and all other rows get middle.
     */
    private void applyTheme(int position, FlagSwitchHolder holder) {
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
