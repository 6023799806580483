/*
 * Key listener that treats Enter as a move to the content editor and tells the editor's
 * subject-enter listener.
 */
package com.syvafen.mail.widget;

import android.view.KeyEvent;
import android.view.View;

class EnterKeyListener implements View.OnKeyListener
{
    final MessageContentEditor editor;

    EnterKeyListener(MessageContentEditor editor)
    {
        this.editor = editor;
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event)
    {
        boolean result = false;
        // Only the key-down half of Enter is handled and consumed. The key-up event and every
        // other key return false and pass through.
        if (KeyEvent.KEYCODE_ENTER == keyCode && event.getAction() == KeyEvent.ACTION_DOWN)
        {
            editor.contentEditor.requestFocus();
            if (editor.subjectEnterListener != null)
            {
                // Focus moves first, then the optional listener is told through onDelete.
                editor.subjectEnterListener.onDelete();
            }
            result = true;
        }
        return result;
    }
}
