/*
 * Shared handler for the PIN key views. A TextView key passes its label text to appendDigit, and
 * clicks on any other view type are ignored.
 */
package com.syvafen.mail.activity;

import android.view.View;
import android.widget.TextView;

// PIN键点击监听
class PinKeyClickListener implements View.OnClickListener
{
	final PasswordProtectionActivity activity;

	// init
	PinKeyClickListener(PasswordProtectionActivity ins)
	{
		activity = ins;
	}

	// 点击监听
	@Override
	public void onClick(View v)
	{
		if (v instanceof TextView)
		{
			String s = ((TextView) v).getText().toString();
			activity.appendDigit(s);
		}
	}

}
