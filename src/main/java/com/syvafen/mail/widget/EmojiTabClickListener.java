/*
 * Reads the EmojiTab stored as the clicked view's tag; the tab tagged "tab_tag_del" sends a
 * backspace, and any other tab is selected in the widget.
 */
package com.syvafen.mail.widget;

import android.view.View;

class EmojiTabClickListener implements View.OnClickListener {

    final EmojiconInputWidget widget;

    EmojiTabClickListener(EmojiconInputWidget widget) {
        this.widget = widget;
    }

    @Override
    public void onClick(View v) {
        EmojiTab tab = (EmojiTab) v.getTag();
        if ("tab_tag_del".equals(tab.tabTag)) {
            widget.sendBackspace();
        } else {
            widget.selectTab(tab);
        }
    }
}
