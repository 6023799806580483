/*
 * After each text change, enables or disables the send password clear button to match the text,
 * then resets the send password label to the theme's normal label color. It runs even while state
 * is being restored.
 */
package com.syvafen.mail.activity;

import android.text.Editable;
import android.text.TextWatcher;

import com.syvafen.mail.R;

class ManualAccountSetupNameTextWatcher
	implements TextWatcher
{
	final ManualAccountSetupActivity manualAccountSetupActivity;

	ManualAccountSetupNameTextWatcher(ManualAccountSetupActivity manualAccountSetupActivity)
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
		// Empty text disables the button at alpha 0.5; any other text, or a null Editable, enables
		// it at full alpha. Deleting the last character disables it, and typing one letter enables
		// it again.
		if (s != null && s.length() == 0)
		{
			manualAccountSetupActivity.sendPasswordClearButton.setEnabled(false);
			manualAccountSetupActivity.sendPasswordClearButton.setAlpha(0.5f);
		}
		else
		{
			manualAccountSetupActivity.sendPasswordClearButton.setEnabled(true);
			manualAccountSetupActivity.sendPasswordClearButton.setAlpha(1.0f);
		}
		manualAccountSetupActivity.sendPasswordLabel.setTextColor(manualAccountSetupActivity.themeHelper.getColor(R.color.activity_manual_account_setup_setting_item_label_text_color_theme_l));
	}
}
