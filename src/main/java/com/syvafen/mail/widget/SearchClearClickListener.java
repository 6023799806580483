/*
 * Click handler that clears all text from the search title bar's input field.
 */
package com.syvafen.mail.widget;

import android.view.View;

class SearchClearClickListener implements View.OnClickListener {
	final TitleBar4SearchFragment titleBar;

	SearchClearClickListener(TitleBar4SearchFragment titleBar) {
		this.titleBar = titleBar;
	}

	@Override
	public void onClick(View v) {
		titleBar.searchInput.setText("");
	}
}
