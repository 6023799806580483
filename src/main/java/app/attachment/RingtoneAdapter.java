/*
 * Lists ringtones with a selection mark and previews a ringtone when its row is tapped.
 * RingtoneClickListener writes the selected item and the player directly, stops any running
 * preview, plays the new one and refreshes the list. bindView then marks the row whose item equals
 * the selection. getSelectedItem hands back the choice, rewriting the system default notification
 * sound as an empty URI with the default title.
 */
package app.attachment;

import android.app.Activity;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvafen.mail.R;

import app.folder.RingtoneItem;
import app.theme.ThemeManager;

public final class RingtoneAdapter extends ArrayAdapter<RingtoneItem> {
    final Activity activity;
    /**
     * Null until setSelectedItem or a row click sets it; while it is null, no row is marked.
     */
    RingtoneItem selectedItem;
    /**
     * The ringtone preview that is playing, or null if there is none; each click replaces it after
     * stopping the old one.
     */
    Ringtone player;

    private final LayoutInflater inflater;
    private final ThemeManager theme = ThemeManager.getInstance();


    public RingtoneAdapter(Activity activity) {
        super(activity, 0);

        this.activity = activity;
        this.inflater = LayoutInflater.from(activity);
    }

    public void setSelectedItem(RingtoneItem selectedItem) {
        this.selectedItem = selectedItem;
    }

    /**
     * Requires a selected item, or the getUri call fails. A selection whose URI string equals the
     * system default notification URI is changed in place to an empty URI and the default label.
     * After a click, the selection is the list's own object, so that list entry changes as well.
     */
    public RingtoneItem getSelectedItem() {
        if (selectedItem.getUri().equals(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION).toString())) {
            selectedItem.setUri("");
            selectedItem.setTitle(activity.getString(R.string.settings_notification_default));
        }
        return selectedItem;
    }

    /**
     * Safe to call when nothing has played, because of the null check. Only a playing preview is
     * stopped.
     */
    public void stopPlayback() {
        if (player != null && player.isPlaying()) {
            player.stop();
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        RingtoneHolder holder;
        if (convertView == null) {
            holder = new RingtoneHolder();
            convertView = inflater.inflate(R.layout.listitem_settings_ringtone_body, null);
            holder.rowView = convertView.findViewById(R.id.click_section);
            holder.nameLabel = (TextView) convertView.findViewById(R.id.name);
            holder.selectIcon = (ImageView) convertView.findViewById(R.id.select_btn);

            convertView.setTag(holder);
        } else {
            holder = (RingtoneHolder) convertView.getTag();
        }

        bindView(position, holder);

        return convertView;
    }

    /**
     * Uses equals, not identity, so an item passed to setSelectedItem marks any list item equal to
     * it.
     */
    public void bindView(int position, RingtoneHolder holder) {
        applyTheme(holder, position);
        final RingtoneItem ringtoneItem = getItem(position);
        holder.rowView.setOnClickListener(new RingtoneClickListener(this, ringtoneItem));
        if (selectedItem == null) {
            holder.selectIcon.setSelected(false);
        } else {
            holder.selectIcon.setSelected(selectedItem.equals(ringtoneItem));
        }
        holder.nameLabel.setText(ringtoneItem.getTitle());
    }

    /**
     * A lone row gets the single background; otherwise the rows get first, middle and last by
     * position.
     */
    private void applyTheme(RingtoneHolder holder, int position) {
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
        holder.selectIcon.setImageDrawable(theme.getDrawable(R.drawable.listitem_setting_ringtone_theme_l));
    }
}
