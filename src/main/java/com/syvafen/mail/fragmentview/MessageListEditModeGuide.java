package com.syvafen.mail.fragmentview;

import android.view.View;

import com.syvafen.mail.R;
import com.syvafen.mail.guide.GuideProvider;

/** 编辑模式引导 */
class MessageListEditModeGuide implements GuideProvider {
    final MessageListFragmentView fragment;
    MessageListEditModeGuide(MessageListFragmentView fragment) {this.fragment = fragment;}
    /**
     * Passed with getVersion's 0 to consumeGuideKey; the guide shows only when that returns
     * true.
     */
    @Override public String getKey() {return "message_list_edit_mode_guide";}
    @Override public int getVersion() {return 0;}
    @Override public View createView() {
        return View.inflate(fragment.getContext(), R.layout.guide_message_list_edit, null);
    }
}
