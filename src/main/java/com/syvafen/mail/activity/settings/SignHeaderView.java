/*
 * List header row that opens the signature editor for all accounts. The constructor inflates the
 * layout and binds the label and click handler. applyTheme recolors the row, and
 * updateHeaderVisibility attaches it only when the account count is not one.
 */
package com.syvafen.mail.activity.settings;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syvafen.mail.R;

class SignHeaderView extends LinearLayout {

	final AccountSignListActivity activity;
	private final Context context;

	private View wrapper;
	private TextView name;
	private ImageView arrow;

	public SignHeaderView(AccountSignListActivity ac, Context context) {
		super(context);
		activity = ac;
		this.context = context;

		LayoutInflater.from(this.context).inflate(R.layout.listitem_settings_sign_header, this);
		bindViews();
	}

	private void bindViews() {
		wrapper = findViewById(R.id.all_signs);
		name = (TextView) wrapper.findViewById(R.id.name);
		arrow = (ImageView) wrapper.findViewById(R.id.arrow);

		name.setText(R.string.settings_all_sign);
		wrapper.setOnClickListener(new SignHeaderClickListener(this));
	}

	public void applyTheme() {
		name.setTextColor(activity.themeHelper.getColor(R.color.listitem_settings_tag_text_color_theme_l));

		wrapper.setBackgroundDrawable(activity.themeHelper.getDrawable(R.drawable.listitem_setting_has_icon_single_bg_theme_l));
		arrow.setImageDrawable(activity.themeHelper.getDrawable(R.drawable.listitem_setting_right_arrow_icon_theme_l));
	}

	/**
	 * With total 1 and one header attached, the header is removed. Any other total, 0 included,
	 * adds it if no header is attached.
	 */
	public void updateHeaderVisibility(int total) {
		if (total == 1) {
			if (activity.listView.getHeaderViewsCount() == 1) {
				activity.listView.removeHeaderView(this);
				// Once the header is gone, the list gets top padding equal to the settings
				// vertical margin.
				activity.listView.setPadding(0, getResources().getDimensionPixelOffset(R.dimen.activity_settings_vertical_margin), 0, 0);
			}
		} else {
			if (activity.listView.getHeaderViewsCount() == 0) {
				activity.listView.addHeaderView(this);
			}
		}
	}
}
