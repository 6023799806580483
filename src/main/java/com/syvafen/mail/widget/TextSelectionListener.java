/*
 * Callback that receives a piece of selected text as a string.
 */
package com.syvafen.mail.widget;

public interface TextSelectionListener {
    void onTextSelected(String text);
}
