package com.syvafen.mail.widget;

/**
 * Told how an operation shown in an UndoPopupWindow ends: the user pressed undo, or the popup went
 * away without it and the operation stands.
 */
public interface UndoActionListener {
    void onUndo();

    void onConfirm();
}
