/*
 * Brings the editor's cursor into view when the adapter reports it hidden. It positions the
 * editing item so the cursor line ends up 15 dp below the list top.
 */
package com.syvafen.mail.activity;

import com.syvafen.mail.util.MailUiHelper;

// 滚动到光标处
class ScrollToCursorRunnable implements Runnable
{
	final MessageComposeActivity activity;

	// initialize
	ScrollToCursorRunnable(MessageComposeActivity ins)
	{
		activity = ins;
	}

	// 执行
	@Override
	public void run()
	{

		if(!activity.adapter.isCursorVisible())
		{
			final int index;
			final float cursorY;
			final float densityY;
			// The offset is the negative of cursorY minus 15 dp. For example, cursorY 400 at
			// density 2 gives -(400 - 30) = -370 px, which puts the cursor 30 px below the top.
			index = activity.adapter.getEditItemIndex();
			cursorY = activity.adapter.getCursorY();
			densityY = MailUiHelper.screenDensity;
			// 移动列表到指定位置
			activity.listView.setSelectionFromTop(index, (int)(-1F * (cursorY - 15F * densityY)));
		}
	}

}
