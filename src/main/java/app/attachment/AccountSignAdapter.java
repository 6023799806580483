/*
 * Lists accounts as rows labelled with their address, each opening the signature screen for its
 * account. getView reuses recycled views through the AccountSignHolder kept in the view tag;
 * bindView themes the row by its position and attaches a SignClickListener for the account.
 */
package app.attachment;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvafen.mail.R;

import app.mail.model.Account;
import app.theme.ThemeManager;

public final class AccountSignAdapter extends ArrayAdapter<Account> {
    /**
     * Package-visible so SignClickListener can cast it to Activity, so the adapter must be built
     * with an Activity.
     */
    final Context context;

    private final LayoutInflater inflater;
    private final ThemeManager theme = ThemeManager.getInstance();

    public AccountSignAdapter(Context context) {
        super(context, 0);

        this.context = context;
        this.inflater = LayoutInflater.from(this.context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AccountSignHolder holder;
        if (convertView == null) {
            holder = new AccountSignHolder();
            convertView = inflater.inflate(R.layout.listitem_settings_no_icon_with_right_arrow, null);
            holder.rowView = convertView.findViewById(R.id.click_section);
            holder.nameLabel = (TextView) convertView.findViewById(R.id.name);
            holder.arrow = (ImageView) convertView.findViewById(R.id.arrow);

            // Lets the else branch get the holder back from a recycled view.
            convertView.setTag(holder);
        } else {
            holder = (AccountSignHolder) convertView.getTag();
        }

        bindView(position, holder);

        return convertView;
    }

    /**
     * A new listener is bound on each call because a recycled row may now show another account.
     */
    private void bindView(final int position, AccountSignHolder holder) {
        applyTheme(position, holder);

        Account account = getItem(position);
        final long accountId = account.getAccountId();

        String label = String.format("%s@%s", account.getEmailAddrHeader(), account.getEmailAddrTail());
        holder.nameLabel.setText(label);
        holder.rowView.setOnClickListener(new SignClickListener(this, accountId));
    }

    /**
     * Picks the background from the row's place in the list. One item gets the single background;
     * with three items, position 0 gets first, position 2 gets last and position 1 gets middle.
     * The count check comes first so that a lone row is not themed as first.
     */
    private void applyTheme(int position, AccountSignHolder holder) {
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
        holder.arrow.setImageDrawable(theme.getDrawable(R.drawable.listitem_setting_right_arrow_icon_theme_l));
    }
}
