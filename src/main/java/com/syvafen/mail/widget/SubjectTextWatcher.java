package com.syvafen.mail.widget;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;

/**
 * Watches the subject editor: in explicit subject mode the subject button shows only while both
 * the subject and the content are empty.
 */
class SubjectTextWatcher implements TextWatcher
{
    final MessageContentEditor editor;

    SubjectTextWatcher(MessageContentEditor editor)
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
        if (SubjectMode.EXPLICIT_SUBJECT_MODE.equals(editor.editMode))
        {
            if (TextUtils.isEmpty(s.toString())
                    && TextUtils.isEmpty(editor.contentEditor.getText().toString()))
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
