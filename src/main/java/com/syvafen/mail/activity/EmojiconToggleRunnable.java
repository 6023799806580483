/*
 * Toggles between the emoji panel and the soft keyboard, using the activity's emojiconVisible and
 * keyboardVisible flags.
 */
package com.syvafen.mail.activity;

import android.view.View;

import com.syvafen.mail.R;
import com.syvafen.mail.util.MailUiHelper;

// 表情切换器
class EmojiconToggleRunnable
implements Runnable
{
	final EmojiconClickListener parent;

	EmojiconToggleRunnable(EmojiconClickListener emojiclicklistener)
	{
		parent = emojiclicklistener;
	}

	// 切换表情
	public void run()
	{
		if(parent.activity.emojiconVisible)
		{
			// 隐藏表情
			parent.activity.hideEmojicon();
			parent.activity.adapter.focusEditor();
			final View view;
			view = parent.activity.listView.findFocus();
			// findFocus can return null when no view in the list holds focus, and in that case the
			// keyboard is not requested.
			if(view != null)
				// 显示输入键盘
				parent.activity.showSoftInput(view);
		}
		else
		{
			parent.activity.emojiconVisible = true;
			// If the keyboard is open, only the flag is set and the keyboard is hidden.
			// KeyboardVisibilityListener then shows the panel once the layout reports that the
			// keyboard is gone.
			if(!parent.activity.keyboardVisible)
			{
				// 显示表情
				parent.activity.emojiconWidget.setVisibility(View.VISIBLE);
				// The button icon switches to the keyboard image, so the next tap on it goes back
				// to typing.
				parent.activity.emotionButton.setImageDrawable(parent.activity.themeManager.getDrawable(R.drawable.activity_msg_compose_virtual_keyboard_btn_theme_l));
				parent.activity.adapter.focusEditor();
			}
			else
			{
				// 隐藏键盘
				MailUiHelper.hideKeyboard(parent.activity, parent.activity.emojiconWidget);
			}
		}
	}
}
