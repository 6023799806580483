/*
 * Click handler that finishes the manual account setup screen directly; no result is set here.
 */
package com.syvafen.mail.activity;

import android.view.View;

// 关闭界面点击监听
class FinishOnClickListener
	implements View.OnClickListener
{

	final ManualAccountSetupActivity activity;

	FinishOnClickListener(ManualAccountSetupActivity ins)
	{
		activity = ins;
	}

	public void onClick(View view)
	{
		activity.finish();
	}
}
