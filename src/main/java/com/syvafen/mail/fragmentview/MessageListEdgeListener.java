package com.syvafen.mail.fragmentview;

import com.syvafen.mail.widget.UndoActionListener;

/** 上一封/下一封切换回调 */
class MessageListEdgeListener implements UndoActionListener {
    final MessageListFragmentView fragment;
    MessageListEdgeListener(MessageListFragmentView fragment) {this.fragment = fragment;}
    /**
     * Both directions are ignored while no filter is set.
     */
    @Override public void onNext() {if (fragment.filter != null) {fragment.filter.selectNext();}}
    @Override public void onPrevious() {if (fragment.filter != null) {fragment.filter.selectPrevious();}}
}
