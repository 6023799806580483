/*
 * While state is not being restored, copies each change of the watched text into the send login
 * name field and resets the receive login name label color; during a restore it does nothing.
 */
package com.syvafen.mail.activity;

import android.text.Editable;
import android.text.TextWatcher;

import com.syvafen.mail.R;

class ManualAccountSetupServerTextWatcher
	implements TextWatcher
{
	final ManualAccountSetupActivity manualAccountSetupActivity;

	ManualAccountSetupServerTextWatcher(ManualAccountSetupActivity manualAccountSetupActivity)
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
		if (!manualAccountSetupActivity.restoringState)
		{
			// The copy is unconditional, so text typed directly into the send login name field is
			// replaced by the next change here.
			manualAccountSetupActivity.sendLoginNameInput.setText(s.toString());
			manualAccountSetupActivity.receiveLoginNameLabel.setTextColor(manualAccountSetupActivity.themeHelper.getColor(R.color.activity_manual_account_setup_setting_item_label_text_color_theme_l));
		}
	}
}
