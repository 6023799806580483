/*
 * Click handler that advances the title bar's theme id one step. It then pushes the new id to the
 * theme manager, the hosting main activity and the main fragment, in that order.
 */
package com.syvafen.mail.widget;

import android.view.View;

import com.syvafen.mail.activity.MainActivity;

class MessageListSortClickListener implements View.OnClickListener {
	final TitleBar4MessageListFragmentView titleBar;

	MessageListSortClickListener(TitleBar4MessageListFragmentView titleBar) {
		this.titleBar = titleBar;
	}

	@Override
	public void onClick(View v) {
		// cycles 0 -> 2 -> 1 -> 0
		int newTheme = -1;
		switch (titleBar.themeManager.getThemeId()) {
		case 0:
			newTheme = 2;
			break;
		case 1:
			newTheme = 0;
			break;
		case 2:
			newTheme = 1;
			break;
		}

		// The cast assumes the fragment is hosted by MainActivity.
		this.titleBar.themeManager.setTheme(newTheme);
		((MainActivity) titleBar.mainFragment.getActivity()).applyTheme(newTheme);
		titleBar.mainFragment.applyTheme(newTheme);
	}
}
