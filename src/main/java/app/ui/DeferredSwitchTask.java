/*
 * Runnable that switches the search fragment to a stored scope when it runs. It does nothing if
 * the fragment's rootView is null by then.
 */
package app.ui;

import com.syvafen.mail.widget.SearchScope;

/**
 * Task for deferred switch.
 */
class DeferredSwitchTask implements Runnable {
    final SearchFragment fragment;
    private final SearchScope tab;
    
    DeferredSwitchTask(SearchFragment fragment, SearchScope tab) {
        this.fragment = fragment;
        this.tab = tab;
    }
    
    @Override
    public void run() {
        if (fragment.rootView != null) {
            fragment.searchField = null;
            fragment.setSearchField(tab, false);
        }
    }
}
