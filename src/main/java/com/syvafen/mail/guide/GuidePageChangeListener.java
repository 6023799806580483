/*
 * Keeps the three indicator dots in step with the pager: on each page selection, only the dot
 * whose index matches is selected. An index above 2 would leave all dots unselected.
 */
package com.syvafen.mail.guide;

import android.support.v4.view.ViewPager;

class GuidePageChangeListener implements ViewPager.OnPageChangeListener {
    final GuideActivity activity;
    GuidePageChangeListener(GuideActivity activity) {this.activity = activity;}
    @Override public void onPageSelected(int index) {
        activity.dot1.setSelected(index == 0);
        activity.dot2.setSelected(index == 1);
        activity.dot3.setSelected(index == 2);
    }
    @Override public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}
    @Override public void onPageScrollStateChanged(int state) {}
}
