package app.ui;

import android.support.v4.view.bf_2;

import com.syvafen.mail.widget.SearchScope;

// Listen to page change events
class PageChangeListener implements bf_2 {
    final SearchFragment fragment;

    PageChangeListener(SearchFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void a(int position, float offset, int offsetPixels) {
    }

    @Override
    public void a(int position) {
        fragment.setSearchField(SearchScope.fromValue(position), false);
    }

    @Override
    public void b(int position) {
    }
}
