/*
 * Runnable that scrolls the message list to the top by selecting its first position.
 */
package com.syvafen.mail.fragmentview;

/** 滚动到列表顶部 */
class MessageListScrollToTopTask implements Runnable {
    final MessageListFragmentView fragment;
    MessageListScrollToTopTask(MessageListFragmentView fragment) {this.fragment = fragment;}
    @Override public void run() {fragment.messageList.setSelection(0);}
}
