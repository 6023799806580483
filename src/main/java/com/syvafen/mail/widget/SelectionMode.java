package com.syvafen.mail.widget;

/**
 * Specifies the type selection to have in the list.
 */
public enum SelectionMode {
    /**
     * Ordinals follow declaration order, 0 to 2. Reordering the values changes them.
     */
    NONE, SINGLE, MULTIPLE
}
