/*
 * TextView used for recipient chips. If its text is an e-mail address that would wrap at the
 * offered width, the local part is shortened and ellipsized before measuring.
 */
package com.syvafen.mail.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.Layout;
import android.text.StaticLayout;
import android.util.AttributeSet;
import android.widget.TextView;

import com.syvafen.mail.R;
import com.syvafen.mail.application.LightMailApplication;
import com.syvafen.mail.util.ValidatorUtils;

/**
 * 显示email的段名
 * 
 * 
 */
public class EmailAddressTextView extends TextView {

	public EmailAddressTextView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	public EmailAddressTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public EmailAddressTextView(Context context) {
		super(context);
	}

	@SuppressLint("DrawAllocation")
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		String curText = getText().toString();
		if (ValidatorUtils.isEmailAddress(curText)) {
			int paddingLeft = getPaddingLeft();
			int paddingRight = getPaddingRight();
			int textViewWidth = MeasureSpec.getSize(widthMeasureSpec)
					- paddingLeft - paddingRight;
			if (textViewWidth > 0) {
				// Lays the full text out at the width available inside the padding; a single line
				// means it fits and nothing changes.
				StaticLayout staticLayout = new StaticLayout(getText(),
						getPaint(), textViewWidth, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f,
						false);
				if (staticLayout.getLineCount() > 1) {
					String[] split = curText.split("@");
					if (split.length == 2) {
						// Example: with 200px available, the local part is laid out at 120px. If
						// its second line starts at character 15, the first 12 characters are kept
						// and followed by the ellipsis string, "@" and the unchanged domain.
						staticLayout = new StaticLayout(split[0], getPaint(),
								textViewWidth * 3 / 5, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f,
								false);
						if (staticLayout.getLineCount() > 1) {
							int offset = staticLayout.getLineStart(1) - 3;
							if (offset >= 0 && offset < split[0].length()) {
								String beforeAtString = split[0].subSequence(0,
										offset) + LightMailApplication.getInstance().getString(R.string.ellipsis);
								// This replaces the view's text, so the full address is no longer
								// held by the view itself.
								setText(beforeAtString + "@" + split[1]);
							}
						}
					}
				}
			}
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

}
