/*
 * Plain data holder for one emoji tab: its icon view, tag, page position, emoji array and grid
 * size.
 */
package com.syvafen.mail.widget;

import android.widget.ImageView;

import emoji.EmojiconItem;

class EmojiTab {
    ImageView iconView;
    String tabTag;
    int pageIndex;
    int totalPages;
    EmojiconItem[] emojis;
    int rowCount;
    int columnCount;
}
