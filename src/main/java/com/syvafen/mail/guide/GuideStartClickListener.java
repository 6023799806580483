/*
 * Click listener for the guide's start button: it navigates onward with GuideNavigator from the
 * adapter's activity, then finishes that activity.
 */
package com.syvafen.mail.guide;

import android.view.View;

/** 按钮点击监听 */
class GuideStartClickListener implements View.OnClickListener {
    final GuidePagerAdapter adapter;
    GuideStartClickListener(GuidePagerAdapter adapter) {this.adapter = adapter;}
    @Override public void onClick(View v) {
        GuideNavigator.navigateNext(adapter.activity);
        adapter.activity.finish();
    }
}
