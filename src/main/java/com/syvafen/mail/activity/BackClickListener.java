/*
 * Click handler for the title bar's left button that forwards to the activity's onBackPressed, so
 * it acts like the system back key.
 */
package com.syvafen.mail.activity;

import android.view.View;

class BackClickListener implements View.OnClickListener {
    final TitleBarHolder holder;

    BackClickListener(TitleBarHolder value) {
        super();
        this.holder = value;
    }

    @Override
    public void onClick(View v) {
        holder.activity.onBackPressed();
    }
}
