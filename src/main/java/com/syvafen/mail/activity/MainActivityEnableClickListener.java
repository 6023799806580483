/*
 * Switches to the main tab, then casts that tab's fragment to MainFragment and asks it to refresh
 * the message list with true; the fragment is read after switchTab returns.
 */
package com.syvafen.mail.activity;

import android.view.View;

import app.ui.MainFragment;

class MainActivityEnableClickListener
	implements View.OnClickListener
{
	final MainActivity mainActivity;
	
	MainActivityEnableClickListener(MainActivity mainActivity)
	{
		this.mainActivity = mainActivity;
	}
	
	@Override
	public void onClick(View v)
	{
		mainActivity.switchTab(mainActivity.mainTab.tag);
		((MainFragment)mainActivity.mainTab.fragment).refreshMessageList(true);
	}
}
