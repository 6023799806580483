/*
 * Callback interface with one no-argument method, onEditAction, returning nothing.
 */
package com.syvafen.mail.widget;

public interface OnEditActionListener
{
    void onEditAction();
}
