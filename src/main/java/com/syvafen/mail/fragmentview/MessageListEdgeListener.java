package com.syvafen.mail.fragmentview;

import com.syvafen.mail.widget.UndoActionListener;

/** 撤销弹窗回调: undo cancels the pending batch, confirm commits it. */
class MessageListEdgeListener implements UndoActionListener {
    final MessageListFragmentView fragment;
    MessageListEdgeListener(MessageListFragmentView fragment) {this.fragment = fragment;}
    /**
     * Both are ignored while no batch is pending.
     */
    @Override public void onConfirm() {if (fragment.filter != null) {fragment.filter.commit();}}
    @Override public void onUndo() {if (fragment.filter != null) {fragment.filter.cancel();}}
}
