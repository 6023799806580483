/*
 * Forwards each click on the view it is attached to into the owning EmojiconInputWidget's
 * sendBackspace method.
 */
package com.syvafen.mail.widget;

import android.view.View;

class BackspaceClickListener implements View.OnClickListener {

    final EmojiconInputWidget widget;

    BackspaceClickListener(EmojiconInputWidget emojiInputWidget) {
        this.widget = emojiInputWidget;
    }

    @Override
    public void onClick(View v) {
        widget.sendBackspace();
    }
}
