/*
 * Click handler on the password protection screen that calls deleteDigit for each tap and takes no
 * input from the clicked view.
 */
package com.syvafen.mail.activity;

import android.view.View;

// 删除数字点击监听器
class PasswordResetClickListener implements View.OnClickListener
{

	final PasswordProtectionActivity activity;

	// 初期化
	PasswordResetClickListener(PasswordProtectionActivity ins)
	{
		activity = ins;
	}

	// 点击监听
	@Override
	public void onClick(View view)
	{
		activity.deleteDigit();
	}

}
