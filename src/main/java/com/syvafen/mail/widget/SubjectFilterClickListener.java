/*
 * Switches the search fragment's scope to SUBJECT when the filter view is clicked, passing true as
 * the second argument.
 */
package com.syvafen.mail.widget;

import android.view.View;

class SubjectFilterClickListener implements View.OnClickListener {

    final TitleBar4SearchFragment fragment;

    SubjectFilterClickListener(TitleBar4SearchFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        fragment.searchListener.setSearchField(SearchScope.SUBJECT, true);
    }
}
