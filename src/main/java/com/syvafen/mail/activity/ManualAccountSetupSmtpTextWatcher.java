/*
 * Derives the send server address from the receive server address as it is typed, then resets the
 * receive server address label color. Nothing happens while saved state is being restored.
 */
package com.syvafen.mail.activity;

import android.text.Editable;
import android.text.TextWatcher;

import com.syvafen.mail.R;
import com.syvafen.mail.util.ValidatorUtils;

class ManualAccountSetupSmtpTextWatcher
	implements TextWatcher
{
	final ManualAccountSetupActivity manualAccountSetupActivity;

	ManualAccountSetupSmtpTextWatcher(ManualAccountSetupActivity manualAccountSetupActivity)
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
			String receiveServerAddr = s.toString();
			// Example: "imap.mail.test" has its first dot at index 4, so the send field becomes
			// "smtp" + ".mail.test" = "smtp.mail.test". Text without a dot leaves the send field
			// unchanged.
			int pos = receiveServerAddr.indexOf(".");
			if (pos != -1)
			{
				if (ValidatorUtils.isIpAddress(receiveServerAddr))
				{
					manualAccountSetupActivity.sendAddrInput.setText(receiveServerAddr);
				}
				else
				{
					manualAccountSetupActivity.sendAddrInput.setText("smtp" + receiveServerAddr.substring(pos));
				}
			}
			manualAccountSetupActivity.receiveServerAddrLabel.setTextColor(manualAccountSetupActivity.themeHelper.getColor(R.color.activity_manual_account_setup_setting_item_label_text_color_theme_l));
		}
	}
}
