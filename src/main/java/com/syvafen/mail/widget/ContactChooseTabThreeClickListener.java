package com.syvafen.mail.widget;

import android.view.View;

/**
 * Selects the third tab of the title bar when clicked.
 */
class ContactChooseTabThreeClickListener implements View.OnClickListener {
	final TitleBar4ContactChoose titleBar;

	ContactChooseTabThreeClickListener(TitleBar4ContactChoose titleBar) {
		this.titleBar = titleBar;
	}

	@Override
	public void onClick(View v) {
		this.titleBar.setCurrentTab(TitleBar4ContactChoose.TAB_BCC, true);
	}
}
