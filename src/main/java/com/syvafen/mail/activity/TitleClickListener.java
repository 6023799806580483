/*
 * Tapping the title text inside the download sheet only closes the open menu.
 */
package com.syvafen.mail.activity;

import android.view.View;

class TitleClickListener implements View.OnClickListener {

    final AttachmentFilterMenu menu;

    TitleClickListener(AttachmentFilterMenu m) {
        menu = m;
    }

    @Override
    public void onClick(View v) {
        menu.dismissDialog();
    }
}
