package com.syvafen.mail.widget;

/**
 * The flow cursor while AddressContainerWithBlockClick measures its blocks: where the next view
 * goes and the height of the row being filled.
 */
class MeasureState {
    int cursorX;
    int cursorY;
    int rowHeight;
}
