/*
 * Reruns the search on each existing result page of its SearchFragment whenever a registered
 * account cache calls onRemoved.
 */
package app.ui;

import account.RemovedListener;

class SearchSessionRefreshListener implements RemovedListener {

    final SearchFragment fragment;

    SearchSessionRefreshListener(SearchFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onRemoved(long accountId, long folderId) {
        fragment.refreshResultPages();
    }
}
