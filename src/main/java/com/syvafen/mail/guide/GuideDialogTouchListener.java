/*
 * Touch listener for the guide dialog: any touch dismisses the dialog through the manager and
 * returns true, consuming the event.
 */
package com.syvafen.mail.guide;

import android.view.MotionEvent;
import android.view.View;

/** 触摸监听器 */
class GuideDialogTouchListener implements View.OnTouchListener {
    final GuideDialogManager manager;
    GuideDialogTouchListener(GuideDialogManager manager) {this.manager = manager;}
    @Override public boolean onTouch(View v, MotionEvent event) {manager.dismissDialog();return true;} 
}
