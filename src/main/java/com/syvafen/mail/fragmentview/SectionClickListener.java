/*
 * Click handler for the empty view's section; each click asks the message list to refresh the
 * bound folder from the server.
 */
package com.syvafen.mail.fragmentview;

import android.view.View;

class SectionClickListener implements View.OnClickListener {

    final MessageListFragmentView fragment;

    SectionClickListener(MessageListFragmentView fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.refreshFromServer();
    }
}
