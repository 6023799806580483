/*
 * Supplies the main screen's guide: the fixed key "main_activity_guide", a view inflated from the
 * guide layout, and version 0.
 */
package com.syvafen.mail.activity;

import android.view.LayoutInflater;
import android.view.View;

import com.syvafen.mail.R;
import com.syvafen.mail.guide.GuideProvider;

class MainActivityGuideProvider
	implements GuideProvider
{
	final MainActivity mainActivity;
	
	MainActivityGuideProvider(MainActivity mainActivity)
	{
		this.mainActivity = mainActivity;
	}
	
	@Override
	public String getKey()
	{
		return "main_activity_guide";
	}
	
	@Override
	public View createView()
	{
		LayoutInflater inflater = LayoutInflater.from(mainActivity);
		// Passing a null parent returns the layout's root view without attaching it to any parent.
		View view = inflater.inflate(R.layout.guide_main_activity, null);
		return view;
	}
	
	@Override
	public int getVersion()
	{
		return 0;
	}
}
