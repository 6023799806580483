/*
 * Supplies the rows of the weekday list in the date-pick dialog, one row per ReceivedDateFormat
 * entry. A row is inflated only when no recycled view is offered, and its views are cached in a
 * DatePickViewHolder tag. On every bind the row is restyled: the first row gets the top
 * background, the last row hides its divider, and the row's activated state mirrors the item's
 * selected flag. The list is the dialog's own, so the click listener changes flags and then asks
 * this adapter to redraw.
 */
package app.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.theme.ThemeManager;
import com.syvafen.mail.R;

import java.util.List;

class DatePickAdapter extends BaseAdapter {

    final DatePickDialog dialog;
    private Context context;
    private LayoutInflater inflater;

    /**
     * Same list instance as the dialog's items field, so flag changes made by the dialog or its
     * listener show on the next bind.
     */
    private List<ReceivedDateFormat> items;

    private ThemeManager theme;

    /**
     * The raw List is stored unchecked; its elements must be ReceivedDateFormat, or getView fails
     * when it reads them.
     */
    public DatePickAdapter(DatePickDialog outer, Context context, List items) {
        this.dialog = outer;
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.items = items;
        theme = ThemeManager.getInstance();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled views already carry their holder in the tag, so lookups happen only for newly
        // inflated rows.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.dialog_date_pick_item, null);

            DatePickViewHolder holder = new DatePickViewHolder();
            holder.root = convertView;
            holder.checkbox = (ImageView) convertView.findViewById(R.id.checkbox);
            holder.title = (TextView) convertView.findViewById(R.id.title);
            holder.divider = convertView.findViewById(R.id.divider);
            convertView.setTag(holder);
        }
        
        DatePickViewHolder holder = (DatePickViewHolder) convertView.getTag();
        // The background is set on every bind because a recycled view may have last been used at
        // another position.
        if (position == 0) {
        	holder.root.setBackgroundDrawable(theme.getDrawable(R.drawable.menu_dialog_top_bg_theme_l));
        } else {
        	holder.root.setBackgroundDrawable(theme.getDrawable(R.drawable.menu_dialog_middle_bg_theme_l));
        }
        
        // With eight items, only position 7 hides its divider.
        if (position == getCount() - 1) {
        	holder.divider.setVisibility(View.GONE);
        } else {
        	holder.divider.setVisibility(View.VISIBLE);
        }

        ReceivedDateFormat data = items.get(position);

        holder.title.setText(data.getLabel());
        holder.title.setTextColor(theme.getColor(R.color.listitem_settings_tag_text_color_theme_l));
        holder.checkbox.setImageDrawable(theme.getDrawable(R.drawable.listitem_contact_list_checkbox_theme_l));
        holder.divider.setBackgroundColor(theme.getColor(R.color.listitem_settings_divider_color_theme_l));
        // Selection is shown through the row's activated state rather than by changing the
        // checkbox drawable per item.
        if (data.isSelected()) {
            holder.root.setActivated(true);
        } else {
            holder.root.setActivated(false);
        }
        return convertView;
    }
}
