/*
 * Message body editor that renders emoji codes as image spans and, after each draw, records the
 * bounds of the line holding the caret so callers can read its position.
 */
package com.syvafen.mail.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.text.Layout;
import android.text.SpannableString;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.TextView;

import com.rockerhieu.emojicon.EmojiconHandler;

/**
 * 写信/回信界面正文编辑框
 * 
 */
public class CustomizedEditText4MsgCompose extends EditText {

	/**
	 * 编辑框当前输入行的位置
	 * */
	private Rect cursorLineRect = new Rect();

	public CustomizedEditText4MsgCompose(Context context) {
		super(context);
		init();
	}

	public CustomizedEditText4MsgCompose(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public CustomizedEditText4MsgCompose(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		
	}
	
	public void setText4Emoj(CharSequence text) {
        SpannableString spannableString = new SpannableString(text);
        // Emoji spans are sized to the current text size, so changing the size later does not
        // rescale text already set this way.
        EmojiconHandler.addEmojis(getContext(), spannableString, (int) getTextSize());
        setText(spannableString, TextView.BufferType.SPANNABLE);
    }

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return super.onTouchEvent(event);
	}

	/**
	 * 获取编辑框当前光标所在行的位置
	 * */
	public Rect getCursorLineRect() {
		// Returns the same Rect instance each time; its values are overwritten on every onDraw.
		return cursorLineRect;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		int index = this.getSelectionEnd();
		Layout mLayout = getLayout();
		int lineNumOfCursor = 0;
		// With no selection, getSelectionEnd returns -1 and the first line's bounds are recorded
		// instead.
		if (index >= 0) {
			lineNumOfCursor = mLayout.getLineForOffset(index);
		}
		this.getLineBounds(lineNumOfCursor, cursorLineRect);
	}

}
