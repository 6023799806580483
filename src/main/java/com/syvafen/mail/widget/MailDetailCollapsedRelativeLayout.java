/*
 * Measures a collapsed mail row at the width its visible content needs, capped at the screen width
 * minus two margins. onMeasure finds the nickname, content, folder and date text views and the two
 * icons by id. It adds fixed dimension resources and measured text widths for the header row,
 * computes widths for the content and folder lines, takes the largest of these, and hands it to
 * RelativeLayout's own measure in the caller's spec mode. If any of the three texts is longer than
 * 150 characters, the per-item sum is skipped and the cap is used. Each looked-up child must
 * exist, because none of the lookups is null-checked.
 */
package com.syvafen.mail.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syvafen.mail.R;

/**
 * 收起邮件条目的布局，根据子View的文本内容计算完整显示所需的宽度。
 */
public class MailDetailCollapsedRelativeLayout extends RelativeLayout {

	public MailDetailCollapsedRelativeLayout(Context context) {
		super(context);
	}

	public MailDetailCollapsedRelativeLayout(Context context,
			AttributeSet attrs) {
		super(context, attrs);
	}

	public MailDetailCollapsedRelativeLayout(Context context,
			AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@SuppressLint("DrawAllocation")
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

		Resources resources = getContext().getResources();
		DisplayMetrics metrics = resources.getDisplayMetrics();
		// The cap comes from the display width, not from the size in widthMeasureSpec, so it does
		// not depend on what the parent offers.
		final int screenWidth = metrics.widthPixels;

		final int leftRightMargin = resources
				.getDimensionPixelOffset(R.dimen.listitem_mail_detail_left_right_margin);

		final int collapsedLargeMargin = resources
				.getDimensionPixelOffset(R.dimen.listitem_mail_detail_collapsed_large_margin);
		// For example, a 1080-pixel screen with margins of 48 and 120 gives a cap of 912 pixels.
		final int maxTextWidth = screenWidth - leftRightMargin
				- collapsedLargeMargin;

		TextView nicknameTextView = (TextView) (this
				.findViewById(R.id.nickname_textview));
		// The nickname length is counted whatever its visibility, while the content and folder
		// lengths count as 0 when those views are GONE.
		final int nicknameTextLength = nicknameTextView.getText().length();

		TextView contentTextView = (TextView) (this
				.findViewById(R.id.mail_content_textview));
		final int contentTextLength = contentTextView.getVisibility() == View.GONE ? 0
				: contentTextView.getText().length();

		TextView folderTextView = (TextView) (this
				.findViewById(R.id.mail_folder_textview));
		final int folderTextLength = folderTextView.getVisibility() == View.GONE ? 0
				: folderTextView.getText().length();

		// The do/while(false) is a block that can be left with break; leaving it early falls
		// through to the fallback below, which applies the cap.
		do {
			// 文本过长时直接使用最大宽度
			if (nicknameTextLength > 150 || contentTextLength > 150 || folderTextLength > 150) {
				break;
			}

			// neededWidth sums the header row from left to right: avatar edge margin, avatar, gap,
			// nickname text, gap to date, any visible icons, date text and right edge margin.
			int neededWidth = 0;

			// 计算头像的左边距
			neededWidth += resources
					.getDimensionPixelOffset(R.dimen.listitem_mail_detail_collapsed_avatar_margin_to_edge);
			// 计算头像的宽度
			neededWidth += resources
					.getDimensionPixelOffset(R.dimen.listitem_mail_detail_collapsed_avatar_size);
			// 计算昵称与头像的间距
			neededWidth += resources
					.getDimensionPixelOffset(R.dimen.listitem_mail_detail_collapsed_nickname_margin_to_avatar);
			// 计算昵称的宽度
			int calculatedTextLength = 0;
			CharSequence nicknameText = nicknameTextView.getText();
			TextPaint paint = nicknameTextView.getPaint();
			// measureText returns a float width, which is rounded to the nearest pixel before it
			// is added.
			calculatedTextLength += Math.round(paint.measureText(nicknameText,
					0, nicknameText.length()));
			neededWidth += calculatedTextLength;

			// 计算日期时间的左边距
			neededWidth += resources
					.getDimensionPixelOffset(R.dimen.listitem_mail_detail_collapsed_nickname_margin_to_date);

			// 计算加星图标
			View markedView = this.findViewById(R.id.marked_icon);
			// An icon adds its size plus the shared icon margin only when it is not GONE; an
			// INVISIBLE icon still occupies space, so it is counted.
			if (markedView.getVisibility() != View.GONE) {
				neededWidth += resources
						.getDimensionPixelOffset(R.dimen.listitem_mail_detail_collapsed_marked_icon_size);
				// 计算加星图标的左边距
				neededWidth += resources
						.getDimensionPixelOffset(R.dimen.listitem_mail_detail_collapsed_icon_margin);
			}

			// 计算附件图标
			View attachIconView = this.findViewById(R.id.attachment_icon);
			if (attachIconView.getVisibility() != View.GONE) {
				neededWidth += resources
						.getDimensionPixelOffset(R.dimen.listitem_mail_detail_collapsed_attachment_icon_size);
				// 计算附件图标的左边距
				neededWidth += resources
						.getDimensionPixelOffset(R.dimen.listitem_mail_detail_collapsed_icon_margin);
			}

			// 计算日期时间文本的宽度
			TextView dateTextView = (TextView) this.findViewById(R.id.date_textview);
			
			// The same accumulator is reused for each text, so it is reset before every
			// measurement.
			calculatedTextLength = 0;
			CharSequence dateText = dateTextView.getText();
			paint = dateTextView.getPaint();
			calculatedTextLength += Math.round(paint.measureText(dateText, 0,
					dateText.length()));
			neededWidth += calculatedTextLength;

			// 计算右边距
			neededWidth += resources
					.getDimensionPixelOffset(R.dimen.listitem_mail_detail_collapsed_date_margin_to_edge);

			// 计算邮件内容文本
			int contentWidth = 0;
			int contentHorizontalMargin = 0;
			if (contentTextView.getVisibility() != View.GONE) {
				calculatedTextLength = 0;

				CharSequence text = contentTextView.getText();
				paint = contentTextView.getPaint();
				StaticLayout layout = new StaticLayout(text, paint,
						Integer.MAX_VALUE, Layout.Alignment.ALIGN_NORMAL, 1.0F, 0.0F,
						false);
				// If the layout has no lines, the text part stays 0 and only the margins are
				// added.
				if (layout.getLineCount() > 0) {
					calculatedTextLength += Math.round(layout.getLineWidth(0));
				}

				contentHorizontalMargin += resources
						.getDimensionPixelOffset(R.dimen.listitem_mail_detail_collapsed_content_margin_to_edge);
				// The edge margin is doubled so that both the left and the right side are
				// included.
				contentHorizontalMargin *= 2;

				calculatedTextLength += contentHorizontalMargin;
				contentWidth = calculatedTextLength;
			}

			// 计算文件夹文本
			int folderWidth = 0;
			int folderHorizontalMargin = 0;
			if (folderTextView.getVisibility() != View.GONE) {
				calculatedTextLength = 0;

				CharSequence folderText = folderTextView.getText();
				paint = folderTextView.getPaint();
				// The folder text is measured as one run with measureText rather than through a
				// StaticLayout, so any line breaks in it do not split the width.
				int len = Math.round(paint.measureText(folderText, 0,
						folderText.length()));
				calculatedTextLength += len;

				folderHorizontalMargin += resources
						.getDimensionPixelOffset(R.dimen.listitem_mail_detail_collapsed_content_margin_to_edge);
				folderHorizontalMargin *= 2;

				calculatedTextLength += folderHorizontalMargin;
				folderWidth = calculatedTextLength;
			}

			// For example, a header of 600, content of 700 and folder of 300 gives 700; with a cap
			// of 912 the row gets 700, and a result of 1000 would be cut to 912.
			final int desiredWidth = Math.max(Math.max(neededWidth, contentWidth), folderWidth);
			if (desiredWidth > maxTextWidth) {
				// Only the size is replaced; the mode from the parent's spec is carried over
				// unchanged.
				widthMeasureSpec = MeasureSpec.makeMeasureSpec(maxTextWidth,
						MeasureSpec.getMode(widthMeasureSpec));
			} else {
				widthMeasureSpec = MeasureSpec.makeMeasureSpec(desiredWidth,
						MeasureSpec.getMode(widthMeasureSpec));
			}
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			// Returning here keeps the fallback below from measuring a second time.
			return;
		} while (false);

		// This is reached only through the break for long text and measures at the full cap.
		widthMeasureSpec = MeasureSpec.makeMeasureSpec(maxTextWidth,
				MeasureSpec.getMode(widthMeasureSpec));
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
}
