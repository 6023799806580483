/*
 * Pairs a main-screen tab tag with the fragment class for that tab; fragment is the only mutable
 * field and stays null until code sets it.
 */
package com.syvafen.mail.activity;

import android.app.Fragment;

/**
 * Holds reference to fragments.
 */
final class MainActivityTabHolder
{
	final MainActivity mainActivity;
	final String tag;
	final Class<?> fragmentClass;
	Fragment fragment;

	public MainActivityTabHolder(MainActivity mainActivity, String tag, Class fragmentClass)
	{
		this.mainActivity = mainActivity;
		this.tag = tag;
		this.fragmentClass = fragmentClass;
	}
}
