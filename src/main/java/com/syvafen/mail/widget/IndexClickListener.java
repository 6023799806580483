package com.syvafen.mail.widget;

/**
 * Told which index text of a ContactIndexView the finger is on.
 */
public interface IndexClickListener {
    void showTip(String text);
}
