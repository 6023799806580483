/*
 * Switches the main screen to the search tab, by that holder's tag, when the view is clicked.
 */
package com.syvafen.mail.activity;

import android.view.View;

class MainActivityRefreshClickListener
	implements View.OnClickListener
{
	final MainActivity mainActivity;
	
	MainActivityRefreshClickListener(MainActivity mainActivity)
	{
		this.mainActivity = mainActivity;
	}
	
	@Override
	public void onClick(View v)
	{
		mainActivity.switchTab(mainActivity.searchTab.tag);
	}
}
