/*
 * Click handler that switches the contact-chooser title bar to its Bcc tab, passing true as the
 * second argument.
 */
package com.syvafen.mail.widget;

import android.view.View;

class ContactChooseBccTabClickListener implements View.OnClickListener {
	final TitleBar4ContactChoose titleBar;

	ContactChooseBccTabClickListener(TitleBar4ContactChoose titleBar) {
		this.titleBar = titleBar;
	}

	@Override
	public void onClick(View v) {
		this.titleBar.setCurrentTab(TitleBar4ContactChoose.TAB_BCC, true);
	}
}
