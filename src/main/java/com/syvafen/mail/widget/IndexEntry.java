package com.syvafen.mail.widget;

/**
 * One index text of a ContactIndexView and the vertical span that selects it.
 */
class IndexEntry {
    final float top;
    final float bottom;
    final String text;

    IndexEntry(float top, float bottom, String text) {
        this.top = top;
        this.bottom = bottom;
        this.text = text;
    }
}
