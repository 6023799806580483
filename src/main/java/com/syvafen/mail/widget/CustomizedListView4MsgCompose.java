/*
 * ListView that reports every size change, with the new and old width and height, to an optional
 * PositionCallback.
 */
package com.syvafen.mail.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 写信/回信界面列表
 * 
 */
public class CustomizedListView4MsgCompose extends ListView {

	private PositionCallback sizeChangedCallback;

	public CustomizedListView4MsgCompose(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 *组件大小改变后回调方法
	 * */
	public void setOnSizeChangedCallback(PositionCallback callback) {
		sizeChangedCallback = callback;
	}

	public CustomizedListView4MsgCompose(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CustomizedListView4MsgCompose(Context context) {
		super(context);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		// The callback receives the new and the previous size. The parent handling runs first.
		super.onSizeChanged(w, h, oldw, oldh);
		// No callback is set by default, and a null callback leaves the size change unreported.
		if (sizeChangedCallback != null) {
			sizeChangedCallback.onPositionChanged(w, h, oldw, oldh);
		}
	}

}
