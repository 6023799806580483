/*
 * Provides one pager page per SearchScope value. Each page is an inflated
 * SearchResultPagerItemView bound to the fragment and that page's scope. Live pages are tracked by
 * position in a sparse array so getPageView can reach them. getPageView returns null for a page
 * that has not been created or has already been destroyed.
 */
package app.attachment;

import android.support.v4.view.PagerAdapter;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.ui.SearchFragment;

import com.syvafen.mail.R;
import com.syvafen.mail.widget.SearchResultPagerItemView;
import com.syvafen.mail.widget.SearchScope;

/**
 * Adapter to display search result.
 */
public final class SearchResultPagerAdapter extends PagerAdapter {

    private LayoutInflater inflater;
    private SearchFragment fragment;
    private SparseArray<SearchResultPagerItemView> pageViews;

    public SearchResultPagerAdapter(SearchFragment fragment) {
        this.fragment = fragment;
        pageViews = new SparseArray<SearchResultPagerItemView>();
        inflater = LayoutInflater.from(this.fragment.getActivity());
    }

    public SearchResultPagerItemView getPageView(int position) {
        return pageViews.get(position);
    }

    @Override
    public int getCount() {
        // Pages follow SearchScope's declaration order, so position n shows
        // SearchScope.values()[n].
        return SearchScope.values().length;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        SearchResultPagerItemView view = (SearchResultPagerItemView) inflater.inflate(
                R.layout.pageritem_search_result, container, false);
        view.bind(fragment, SearchScope.values()[position]);
        container.addView(view, 0);
        pageViews.put(position, view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
        // Removing the entry keeps getPageView from returning a view the pager has already taken
        // out.
        pageViews.remove(position);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Each page's key object is its view itself.
        return view == object;
    }
}
