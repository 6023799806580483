/*
 * Switches the search fragment's scope to ALL when the filter view is clicked, passing true as the
 * second argument.
 */
package com.syvafen.mail.widget;

import android.view.View;

class AllFilterClickListener implements View.OnClickListener {

    final TitleBar4SearchFragment fragment;

    AllFilterClickListener(TitleBar4SearchFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        fragment.searchListener.setSearchField(SearchScope.ALL, true);
    }
}
