/*
 * Pairs an emoji with the drawable id shown for it, stored as a grid cell's view tag.
 */
package com.syvafen.mail.widget;

import emoji.EmojiconItem;

class EmojiconTag {
    EmojiconItem emojicon;
    int resId;

    public EmojiconTag(EmojiconItem emojicon, int resId) {
        this.emojicon = emojicon;
        this.resId = resId;
    }
}
