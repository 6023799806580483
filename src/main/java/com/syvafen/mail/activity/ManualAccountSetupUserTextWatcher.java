/*
 * While state is not being restored, reacts to each change of the watched text in three ways. It
 * enables or disables the receive password clear button, copies the text into the send password
 * field, and resets the receive password label color. During a restore it does nothing.
 */
package com.syvafen.mail.activity;

import android.text.Editable;
import android.text.TextWatcher;

import com.syvafen.mail.R;

class ManualAccountSetupUserTextWatcher
	implements TextWatcher
{
	final ManualAccountSetupActivity manualAccountSetupActivity;

	ManualAccountSetupUserTextWatcher(ManualAccountSetupActivity manualAccountSetupActivity)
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
			// Empty text disables the clear button at alpha 0.5; one or more characters enable it
			// at full alpha.
			if (s != null && s.length() == 0)
			{
				manualAccountSetupActivity.receivePasswordClearButton.setEnabled(false);
			    manualAccountSetupActivity.receivePasswordClearButton.setAlpha(0.5f);
			}
			else
			{
				manualAccountSetupActivity.receivePasswordClearButton.setEnabled(true);
				manualAccountSetupActivity.receivePasswordClearButton.setAlpha(1.0f);
			}
			// The send password field is overwritten on every change, so it always mirrors this
			// text after an edit here.
			manualAccountSetupActivity.sendPasswordInput.setText(s.toString());
			manualAccountSetupActivity.receivePasswordLabel.setTextColor(manualAccountSetupActivity.themeHelper.getColor(R.color.activity_manual_account_setup_setting_item_label_text_color_theme_l));
		}
	}
}
