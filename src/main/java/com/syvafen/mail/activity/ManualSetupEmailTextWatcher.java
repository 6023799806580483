/*
 * Watches the email field on the manual setup screen. While not restoring state, it copies each
 * change into both login name inputs. After every change it replaces full-width at signs with '@'
 * and resets the label colour.
 */
package com.syvafen.mail.activity;

import android.text.Editable;
import android.text.TextWatcher;

import com.syvafen.mail.R;

// 邮件文本监听器 2
class ManualSetupEmailTextWatcher implements TextWatcher
{
	final ManualAccountSetupActivity activity;

	// init
	ManualSetupEmailTextWatcher(ManualAccountSetupActivity ins)
	{
		activity = ins;
	}

	public void beforeTextChanged(CharSequence charsequence, int i, int j, int k)
	{
	}

	public void onTextChanged(CharSequence charsequence, int i, int j, int k)
	{
		// restoringState lets the activity set the address without overwriting both login name
		// fields.
		if (!activity.restoringState)
		{
			activity.receiveLoginNameInput.setText(charsequence.toString());
			activity.sendLoginNameInput.setText(charsequence.toString());
		}
	}

	public void afterTextChanged(Editable editable)
	{
		String s = editable.toString();
		// U+FF20 is the full-width commercial at sign, and every occurrence in the text is
		// replaced.
		if (s.contains("\uFF20"))
		{
			// Editing the Editable here calls this watcher again; the second pass finds no U+FF20
			// and does not edit the text again.
			editable.replace(0, editable.length(), s.replace('\uFF20', '@'));
		}

		activity.emailAddrLabel.setTextColor(activity.themeHelper.getColor(R.color.activity_manual_account_setup_setting_item_label_text_color_theme_l));
	}

}
