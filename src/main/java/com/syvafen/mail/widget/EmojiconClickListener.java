/*
 * Inserts a clicked emoji into whichever EditText holds focus in the clicked view's window,
 * reading the emoji and its drawable id from the view's tag. The emoji text replaces the current
 * selection, or is appended when there is none. An image span then covers exactly the inserted
 * characters.
 */
package com.syvafen.mail.widget;

import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import emoji.EmojiconItem;
import com.rockerhieu.emojicon.EmojiconSpan;

class EmojiconClickListener implements View.OnClickListener {
	final EmojiconGridView emojiGrid;

	EmojiconClickListener(EmojiconGridView emojiGrid) {
		this.emojiGrid = emojiGrid;
	}

	@Override
	public void onClick(View v) {
		View currentView = v.getRootView().findFocus();
		if ((currentView != null) && (currentView instanceof EditText)
				&& (v.getTag() != null)) {
			EmojiconTag tag = (EmojiconTag) v.getTag();
			EmojiconItem emojicon = tag.emojicon;
			int drawableId = tag.resId;

			EditText commentEditor = (EditText) currentView;
			int start = commentEditor.getSelectionStart();
			int end = commentEditor.getSelectionEnd();
			// Rounds the float text size to the nearest pixel, e.g. 14.6 becomes 15.
			int textSize = (int) (commentEditor.getTextSize() + 0.5F);
			EmojiconSpan span = new EmojiconSpan(emojiGrid.getContext(),
					drawableId, textSize);
			Editable oriText = commentEditor.getText();
			SpannableStringBuilder spannable = new SpannableStringBuilder(
					oriText);
			int len = emojicon.getText().length();

			int spanStart;
			int spanEnd;
			if (start < 0) {
				spanStart = Math.max(0, oriText.length());
				spanEnd = spanStart + len;
				spannable.append(emojicon.getText());
			} else {
				// Min and max also handle a backwards selection; e.g. text "hello" with selection
				// 4..2 and a two-char emoji gives "he", the emoji, then "o", with the span at 2..4
				// and the cursor at 4.
				spanStart = Math.min(start, end);
				spannable.replace(spanStart, Math.max(start, end),
						emojicon.getText(), 0, len);
				spanEnd = spanStart + len;
			}

			spannable.setSpan(span, spanStart, spanEnd,
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

			commentEditor.setText(spannable, TextView.BufferType.SPANNABLE);
			commentEditor.setSelection(spanEnd);
		}
	}
}
