/*
 * Pull-to-refresh callback for the message list that passes every edit action straight to the
 * fragment's server refresh.
 */
package com.syvafen.mail.fragmentview;

import com.syvafen.mail.widget.OnEditActionListener;

/** 列表拉取刷新回调 */
class MessageListPullRefreshListener implements OnEditActionListener {
    final MessageListFragmentView fragment;
    MessageListPullRefreshListener(MessageListFragmentView fragment) {this.fragment = fragment;}
    @Override public void onEditAction() {fragment.refreshFromServer();}
}
