/*
 * Focus listener that records in the editor which watched view most recently gained focus.
 */
package com.syvafen.mail.widget;

import android.view.View;

class EditorFocusTracker implements View.OnFocusChangeListener
{
    final MessageContentEditor editor;

    EditorFocusTracker(MessageContentEditor editor)
    {
        this.editor = editor;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus)
    {
        // 记录获得焦点的View
        if (hasFocus)
        {
            editor.focusedView = v;
        }
    }
}
