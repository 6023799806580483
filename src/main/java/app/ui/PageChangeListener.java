/*
 * Keeps the search fragment's scope in step with the pager. A selected page position is turned
 * into a SearchScope and applied with false. Scroll callbacks are ignored.
 */
package app.ui;

import android.support.v4.view.ViewPager;

import com.syvafen.mail.widget.SearchScope;

// Listen to page change events
class PageChangeListener implements ViewPager.OnPageChangeListener {
    final SearchFragment fragment;

    PageChangeListener(SearchFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onPageScrolled(int position, float offset, int offsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        fragment.setSearchField(SearchScope.fromValue(position), false);
    }

    @Override
    public void onPageScrollStateChanged(int position) {
    }
}
