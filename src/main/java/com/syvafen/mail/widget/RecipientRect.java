package com.syvafen.mail.widget;

/**
 * A measured or touchable area of one recipient block.
 */
class RecipientRect {
    int left;
    int top;
    int right;
    int bottom;
    RecipientBlockType blockType;
}
