/*
 * Binds PushTimeItem entries to rows of the push-time list. A row is inflated only when no
 * recycled view is offered, and its views are cached in a PushTimeViewHolder tag. Every bind
 * reapplies the theme colors, picks the top or middle background by position, hides the divider on
 * the last row and sets the select icon's selected state from the item's flag. The item list is
 * the dialog's own, so the click listener changes flags and calls notifyDataSetChanged to redraw.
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

class PushTimeAdapter extends BaseAdapter {

    final PushTimeDialog dialog;
    private Context context;
    private LayoutInflater inflater;

    /**
     * Same list instance as the dialog's items field, so flag changes made by the listener show on
     * the next bind.
     */
    private List<PushTimeItem> items;

    private ThemeManager theme;

    /**
     * The raw List is stored unchecked; its elements must be PushTimeItem, or getView fails when
     * it reads them.
     */
    public PushTimeAdapter(PushTimeDialog outer, Context context, List items) {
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
        PushTimeViewHolder holder;
        
        if (convertView == null) {
        	holder = new PushTimeViewHolder();
        	convertView = inflater.inflate(R.layout.dialog_push_time_space_item, null);
    		
        	holder.root = convertView;
        	holder.name = (TextView) convertView.findViewById(R.id.name);
        	holder.selectButton = (ImageView)convertView.findViewById(R.id.select_btn);
        	holder.divider = convertView.findViewById(R.id.divider);
        	convertView.setTag(holder);
        } else {
        	holder = (PushTimeViewHolder) convertView.getTag();
        }
        
        // The background is reset on each bind because a recycled row may last have been at
        // another position.
        if (position == 0) {
        	holder.root.setBackgroundDrawable(theme.getDrawable(R.drawable.menu_dialog_top_bg_theme_l));
        } else {
        	holder.root.setBackgroundDrawable(theme.getDrawable(R.drawable.menu_dialog_middle_bg_theme_l));
        }
        
        // With three items, only position 2 hides its divider.
        if (position == getCount() - 1) {
        	holder.divider.setVisibility(View.GONE);
        } else {
        	holder.divider.setVisibility(View.VISIBLE);
        }
        
        holder.name.setTextColor(theme.getColor(R.color.listitem_settings_tag_text_color_theme_l));
        holder.selectButton.setImageDrawable(theme.getDrawable(R.drawable.listitem_setting_ringtone_theme_l));
        holder.divider.setBackgroundColor(theme.getColor(R.color.listitem_settings_divider_color_theme_l));

        PushTimeItem data = items.get(position);
        holder.name.setText(data.getLabel());
        // The choice is shown through the icon's selected state, not the row's, so only the icon
        // drawable changes.
        if (data.isSelected()) {
        	holder.selectButton.setSelected(true);
        } else {
        	holder.selectButton.setSelected(false);
        }
        return convertView;
    }
}
