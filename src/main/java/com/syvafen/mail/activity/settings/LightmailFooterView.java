/*
 * List footer with one on/off switch for the app-wide "sent with Lightmail" setting. The
 * constructor inflates the footer layout and binds the label and switch. refreshSwitch copies the
 * stored setting into the switch's selected state, and applyTheme recolors the row from the
 * activity's theme helper. Clicks go to LightmailSwitchListener, which reads the package-visible
 * switchButton field directly.
 */
package com.syvafen.mail.activity.settings;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syvafen.mail.R;
import app.database.AppSettings;

class LightmailFooterView extends LinearLayout {

	final AccountSignListActivity activity;
	private final Context context;

	private View wrapper;
	private TextView name;
	ImageButton switchButton;

	public LightmailFooterView(AccountSignListActivity ac, Context context) {
		super(context);
		activity = ac;
		this.context = context;

		LayoutInflater.from(this.context).inflate(R.layout.listitem_settings_sign_footer, this);
		bindViews();
	}

	private void bindViews() {
		wrapper = findViewById(R.id.send_with_lightmail);
		name = (TextView) wrapper.findViewById(R.id.name);
		switchButton = (ImageButton) wrapper.findViewById(R.id.switch_button);

		name.setText(R.string.settings_sent_with_lightmail);
		switchButton.setOnClickListener(new LightmailSwitchListener(this));
	}

	/**
	 * This is the only place the switch is synced from AppSettings; bindViews does not set its
	 * selected state.
	 */
	final void refreshSwitch() {
		boolean isWithLightmail = AppSettings.getInstance().isWithLightmail();
		switchButton.setSelected(isWithLightmail);
	}

	public void applyTheme() {
		name.setTextColor(activity.themeHelper.getColor(R.color.listitem_settings_tag_text_color_theme_l));

		wrapper.setBackgroundDrawable(activity.themeHelper.getDrawable(R.drawable.listitem_setting_has_icon_single_bg_theme_l));
		switchButton.setImageDrawable(activity.themeHelper.getDrawable(R.drawable.settings_switch_button_theme_l));
	}
}
