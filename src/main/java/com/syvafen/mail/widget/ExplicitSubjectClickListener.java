/*
 * Click handler that switches the editor to explicit subject mode and focuses the subject field.
 */
package com.syvafen.mail.widget;

import android.view.View;

/**
 * 点击后切换到显式主题模式的监听器
 */
class ExplicitSubjectClickListener implements View.OnClickListener
{

    final MessageContentEditor editor;

    ExplicitSubjectClickListener(MessageContentEditor editor)
    {
        this.editor = editor;
    }

    @Override
    public void onClick(View v)
    {
        editor.setMode(SubjectMode.EXPLICIT_SUBJECT_MODE);
        // Focus is requested after the mode switch, so typing goes straight into the subject
        // field.
        editor.subjectEditor.requestFocus();
    }
}
