/*
 * Click listener that only finishes the owning MiuiGuideActivity, which closes that screen.
 */
package com.syvafen.mail.guide;

import android.view.View;

/** 按钮监听 */
class MiuiGuideCloseClickListener implements View.OnClickListener {
    final MiuiGuideActivity activity;
    MiuiGuideCloseClickListener(MiuiGuideActivity activity) {this.activity = activity;}
    @Override public void onClick(View v) {activity.finish();}
}
