/*
 * Single-method callback; EnterKeyListener calls it after moving focus on Enter.
 */
package com.syvafen.mail.widget;

public interface OnDeleteListener
{
    void onDelete();
}
