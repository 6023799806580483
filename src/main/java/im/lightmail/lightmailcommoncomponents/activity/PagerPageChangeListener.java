/*
 * Keeps the owning activity's currentIndex equal to the page the ViewPager last selected; scroll
 * progress and scroll-state changes are ignored.
 */
package im.lightmail.lightmailcommoncomponents.activity;

import android.support.v4.view.ViewPager;

class PagerPageChangeListener implements ViewPager.OnPageChangeListener {
	final ViewPagerActivity activity;
	
	PagerPageChangeListener(ViewPagerActivity vA) {
		this.activity = vA;
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}

	@Override
	public void onPageSelected(int arg0) {
		activity.currentIndex = arg0;
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
	}

}
