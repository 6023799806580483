/*
 * Infers whether the soft keyboard is visible on each global layout and keeps the emoji panel
 * consistent with it. When the keyboard appears, the panel is hidden; when the keyboard goes away,
 * a pending emoji request is shown.
 */
package com.syvafen.mail.activity;

import android.view.View;
import android.view.ViewTreeObserver;

import com.syvafen.mail.R;

// 键盘可见性监听器
class KeyboardVisibilityListener implements ViewTreeObserver.OnGlobalLayoutListener
{
	final MessageComposeActivity activity;

	// init
	KeyboardVisibilityListener(MessageComposeActivity ins)
	{
		activity = ins;
	}

	// 更新全局布局
	@Override
	public void onGlobalLayout()
	{
		int i = activity.rootView.getRootView().getHeight();
		// The keyboard counts as shown when the root view height plus the content top plus 5 px is
		// still below the window height. For example, 1200 + 50 + 5 < 1920 is true.
		if (activity.rootView.getHeight() + activity.getWindow().findViewById(android.R.id.content).getTop() + 5 < i)
		{
			// The panel is hidden only on the transition to visible, not on every layout while the
			// keyboard stays up.
			if (!activity.keyboardVisible)
				activity.hideEmojicon();

			activity.keyboardVisible = true;
		} else
		{
			if (activity.emojiconVisible)
			{
				activity.emojiconWidget.setVisibility(View.VISIBLE);
				activity.emotionButton.setImageDrawable(activity.themeManager.getDrawable(R.drawable.activity_msg_compose_virtual_keyboard_btn_theme_l));
				activity.adapter.focusEditor();
			}

			activity.keyboardVisible = false;
		}
	}

}
