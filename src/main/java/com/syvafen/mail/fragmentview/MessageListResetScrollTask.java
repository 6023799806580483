/*
 * Runnable that jumps the message list back to its first row by selecting position 0.
 */
package com.syvafen.mail.fragmentview;

/** 重置滚动到顶部 */
class MessageListResetScrollTask implements Runnable {
    final MessageListFragmentView fragment;
    MessageListResetScrollTask(MessageListFragmentView fragment) {this.fragment = fragment;}
    @Override public void run() {fragment.messageList.setSelection(0);}
}
