/*
 * Click handler that switches the linked editor back to automatic subject mode.
 */
package com.syvafen.mail.widget;

import android.view.View;

/**
 * 点击取消显式主题的监听器
 */
class AutoSubjectClickListener implements View.OnClickListener
{
    final MessageContentEditor editor;

    AutoSubjectClickListener(MessageContentEditor editor)
    {
        this.editor = editor;
    }

    @Override
    public void onClick(View v)
    {
        // Only changes the mode; unlike the explicit-mode listener it requests no focus.
        editor.setMode(SubjectMode.AUTO_SUBJECT_MODE);
    }
}
