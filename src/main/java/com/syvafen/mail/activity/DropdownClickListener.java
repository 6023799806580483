/*
 * Tapping the arrow in the download sheet's title bar only closes the open menu.
 */
package com.syvafen.mail.activity;

import android.view.View;

class DropdownClickListener implements View.OnClickListener {

    final AttachmentFilterMenu menu;

    DropdownClickListener(AttachmentFilterMenu m) {
        menu = m;
    }

    @Override
    public void onClick(View v) {
        menu.dismissDialog();
    }
}
