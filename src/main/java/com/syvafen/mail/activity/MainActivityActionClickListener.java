/*
 * Switches the main screen to the attachment tab, looked up by that tab holder's tag, when the
 * view is clicked.
 */
package com.syvafen.mail.activity;

import android.view.View;

class MainActivityActionClickListener
	implements View.OnClickListener
{
	final MainActivity mainActivity;
	
	MainActivityActionClickListener(MainActivity mainActivity)
	{
		this.mainActivity = mainActivity;
	}
	
	@Override
	public void onClick(View v)
	{
		mainActivity.switchTab(mainActivity.attachmentTab.tag);
	}
}
