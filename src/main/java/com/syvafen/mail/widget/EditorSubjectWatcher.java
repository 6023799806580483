/*
 * Text watcher that shows or hides one of the editor's helper buttons after each edit, depending
 * on the editor's current subject mode and whether the watched text is empty.
 */
package com.syvafen.mail.widget;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;

class EditorSubjectWatcher implements TextWatcher
{
    final MessageContentEditor editor;

    EditorSubjectWatcher(MessageContentEditor editor)
    {
        this.editor = editor;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after)
    {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count)
    {

    }

    @Override
    public void afterTextChanged(Editable s)
    {
        // If editMode matches neither constant, including null, no button visibility changes.
        if (SubjectMode.AUTO_SUBJECT_MODE.equals(editor.editMode)) // 自动主题模式
        {
            // In automatic mode the content button is visible only while the watched text is
            // empty.
            if (TextUtils.isEmpty(s.toString()))
            {
                editor.setVisibility4ContentBtn(View.VISIBLE);
            }
            else
            {
                editor.setVisibility4ContentBtn(View.INVISIBLE);
            }
        }
        else if (SubjectMode.EXPLICIT_SUBJECT_MODE.equals(editor.editMode)) // 手动输入主题模式
        {
            // In explicit mode the subject button shows only when both the watched text and the
            // subject editor are empty; text in either one hides it.
            if (TextUtils.isEmpty(s.toString())
                    && TextUtils.isEmpty(editor.subjectEditor.getText().toString()))
            {
                editor.setVisibility4SubjectBtn(View.VISIBLE);
            }
            else
            {
                editor.setVisibility4SubjectBtn(View.INVISIBLE);
            }
        }
    }
}
