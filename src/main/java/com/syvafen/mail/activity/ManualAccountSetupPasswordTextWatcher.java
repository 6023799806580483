/*
 * After any change to the watched text, resets the receive port label to the theme's normal label
 * color. The before and on-change callbacks do nothing, and restoringState is not checked.
 */
package com.syvafen.mail.activity;

import android.text.Editable;
import android.text.TextWatcher;

import com.syvafen.mail.R;

class ManualAccountSetupPasswordTextWatcher
	implements TextWatcher
{
	final ManualAccountSetupActivity manualAccountSetupActivity;

	ManualAccountSetupPasswordTextWatcher(ManualAccountSetupActivity manualAccountSetupActivity)
	{
		this.manualAccountSetupActivity = manualAccountSetupActivity;
	}
	
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count)
	{
		// do nothing
	}
	
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after)
	{
		// do nothing
	}
	
	@Override
	public void afterTextChanged(Editable s)
	{
		manualAccountSetupActivity.receivePortLabel.setTextColor(manualAccountSetupActivity.themeHelper.getColor(R.color.activity_manual_account_setup_setting_item_label_text_color_theme_l));
	}
}
