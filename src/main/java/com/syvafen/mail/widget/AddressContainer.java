/*
 * Lays out up to four lines of mail recipients as wrapping rows of clickable text views, each line
 * optionally led by a label, plus a toggle button that can cut the view down to three lines. The
 * setters store per-line recipients, label styling and spacing, and on any real change rebuild
 * every child: child 0 is always the toggle ImageView, followed per line by an optional label
 * TextView and one TextView per recipient. onMeasure flows the children left to right, wraps when
 * a line fills, and writes each child's rectangle into the AddressTag held as its view tag.
 * onLayout then places each child at that rectangle, or at zero size when it is null. With
 * scalable on and content past three lines, measuring restarts with scalablePass set, which
 * reserves room for the button and, while the button is down, hides everything after line three.
 */
package com.syvafen.mail.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvafen.mail.R;
import app.mail.model.MailAddress;
import app.theme.ThemeManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AddressContainer extends ViewGroup {

	/**
	 * Recipients for each of the four lines, indexed 0 to 3. A null entry and an empty list both
	 * make addLineViews skip that line. Entries are copies made in setLineRecipients, so later
	 * edits to the caller's list do not reach this view.
	 */
	@SuppressWarnings("unchecked")
	private final List<MailAddress>[] recipientLists = (List<MailAddress>[]) new List<?>[4];
	/**
	 * When true, onMeasure may run a second pass that limits the view to three lines and shows the
	 * toggle button.
	 */
	private boolean scalable = false;
	/**
	 * True means the collapsed state. Lines after the third are hidden and the button shows the
	 * "show" drawable.
	 */
	private boolean scalableBtnDown = true;
	/**
	 * Pixel size read from a dimension resource in init. It is reserved as the button's width at
	 * the right edge of a line.
	 */
	private int scalableBtnSize = 0;

	/**
	 * Padding applied to every recipient view. setItemSpacing clamps it to zero or more.
	 */
	private int itemPaddingLeft = 0, itemPaddingTop = 0,
			itemPaddingRight = 0, itemPaddingBottom = 0;
	/**
	 * itemGapX separates a label from its first recipient, itemGapAfter follows each placed item,
	 * and lineGapY separates lines. All are clamped to zero or more.
	 */
	private int itemGapX = 0, itemGapAfter = 0, lineGapY = 0;
	/**
	 * Per-line appearance arrays, indexed like recipientLists and filled with defaults in init.
	 */
	private final String[] lineTexts = new String[4];
	private final int[] lineTextColors = new int[4];
	private final float[] lineTextSizes = new float[4];
	private final int[] itemTextColors = new int[4];
	private final float[] itemTextSizes = new float[4];
	/**
	 * A resource id used for each recipient's background. A negative value such as the default -1
	 * means no background is set.
	 */
	private final int[] itemBackgrounds = new int[4];

	/**
	 * Theme id seen at the last setLineAppearance call. A mismatch forces a rebuild so that themed
	 * drawables are fetched again.
	 */
	private int themeVersion = 0;
	final ThemeManager theme = ThemeManager.getInstance();

	public AddressContainer(final Context context) {
		super(context);
		init(null, 0);
	}
	
	public AddressContainer(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		init(attrs, 0);
	}

	public AddressContainer(final Context context, final AttributeSet attrs,
			final int defStyle) {
		super(context, attrs, defStyle);
		init(attrs, defStyle);
	}

	/**
	 * Rebuilds only when the flag actually flips.
	 */
	public void setScalable(final boolean scalable) {
		final boolean old = this.scalable;
		this.scalable = scalable;
		if (scalable != old) {
			rebuildViews();
		}
	}

	/**
	 * Ignores an index outside 0 to 3. A null list and an empty list count as equal, so passing
	 * either while the line is empty does nothing. Otherwise the line changes when exactly one
	 * side is null, the sizes differ, or any element at the same position is not equal. For
	 * example, stored [a, b] and new [a, c] differ at position 1, which causes a rebuild.
	 */
	public void setLineRecipients(final int index,
			final List<MailAddress> recipients) {
		if (index < 0 || index >= recipientLists.length) {
			return;
		}
		
		boolean isDifferent = false;
		if ((recipients != null && !recipients.isEmpty()) || 
				(recipientLists[index] != null && !recipientLists[index].isEmpty())) {
			if (recipients == null || recipientLists[index] == null) {
				isDifferent = true;
			} else if (recipients.size() == recipientLists[index].size()) {
				for (int i = 0; i < recipients.size(); i++) {
					if (!recipients.get(i).equals(recipientLists[index].get(i))) {
						isDifferent = true;
						break;
					}
				}
			} else {
				isDifferent = true;
			}
		}
		
		if (isDifferent) {
			// A copy is kept rather than the caller's list. Null stays null.
			recipientLists[index] = (recipients == null ? recipients
					: new ArrayList<MailAddress>(recipients));
			rebuildViews();
		}
	}

	/**
	 * Each negative argument is clamped to 0; for example, a paddingLeft of -3 is stored as 0. All
	 * seven values are then compared with the stored ones, and views are rebuilt only if at least
	 * one differs.
	 */
	public void setItemSpacing(final int paddingLeft, final int paddingTop,
			final int paddingRight, final int paddingBottom, final int gapX,
			final int gapAfter, final int gapY) {
		int paddingLeft$ = paddingLeft, paddingTop$ = paddingTop;
		int paddingRight$ = paddingRight, paddingBottom$ = paddingBottom;
		int gapX$ = gapX, gapAfter$ = gapAfter, gapY$ = gapY;
		if (paddingLeft$ < 0) {
			paddingLeft$ = 0;
		}
		if (paddingTop$ < 0) {
			paddingTop$ = 0;
		}
		if (paddingRight$ < 0) {
			paddingRight$ = 0;
		}
		if (paddingBottom$ < 0) {
			paddingBottom$ = 0;
		}
		if (gapX$ < 0) {
			gapX$ = 0;
		}
		if (gapAfter$ < 0) {
			gapAfter$ = 0;
		}
		if (gapY$ < 0) {
			gapY$ = 0;
		}
		if (paddingLeft$ != itemPaddingLeft || paddingTop$ != itemPaddingTop
				|| paddingRight$ != itemPaddingRight
				|| paddingBottom$ != itemPaddingBottom || gapX$ != itemGapX
				|| gapAfter$ != itemGapAfter || gapY$ != lineGapY) {
			itemPaddingLeft = paddingLeft$;
			itemPaddingTop = paddingTop$;
			itemPaddingRight = paddingRight$;
			itemPaddingBottom = paddingBottom$;
			itemGapX = gapX$;
			itemGapAfter = gapAfter$;
			lineGapY = gapY$;
			rebuildViews();
		}
	}

	/**
	 * The label text counts as unchanged when both old and new are null or empty. Any one of the
	 * six values differing marks the line changed. A theme id that differs from the last one seen
	 * also forces a rebuild, even when every value matches.
	 */
	public void setLineAppearance(final int index, final String text,
			final int textColor, final float textSize,
			final int itemTextColor, final float itemTextSize,
			final int itemBackground) {
		if (index < 0 || index >= lineTexts.length) {
			return;
		}

		boolean isChanged = false;
		if (!TextUtils.isEmpty(lineTexts[index]) || !TextUtils.isEmpty(text)) {
			if (lineTexts[index] == null || text == null) {
				isChanged = true;
			} else if (!lineTexts[index].equals(text)) {
				isChanged = true;
			}
		}
		if (!isChanged && textColor != lineTextColors[index]) {
			isChanged = true;
		}
		if (!isChanged && textSize != lineTextSizes[index]) {
			isChanged = true;
		}
		if (!isChanged && itemTextColor != itemTextColors[index]) {
			isChanged = true;
		}
		if (!isChanged && itemTextSize != itemTextSizes[index]) {
			isChanged = true;
		}
		if (!isChanged && itemBackground != itemBackgrounds[index]) {
			isChanged = true;
		}
		
		final int themeId = theme.getThemeId();
		if (themeId != themeVersion) {
			isChanged = true;
		}
		// Updated on every call, so the theme switch triggers only one rebuild.
		themeVersion = themeId;

		if (isChanged) {
			lineTexts[index] = text;
			lineTextColors[index] = textColor;
			lineTextSizes[index] = textSize;
			itemTextColors[index] = itemTextColor;
			itemTextSizes[index] = itemTextSize;
			itemBackgrounds[index] = itemBackground;
			rebuildViews();
		}
	}

	@SuppressWarnings("unchecked")
	private void init(final AttributeSet attrs, final int defStyle) {
		Arrays.fill(recipientLists, (List<MailAddress>) null);
		Arrays.fill(lineTexts, (String) null);
		Arrays.fill(lineTextColors, Color.BLACK);
		Arrays.fill(lineTextSizes, 0);
		Arrays.fill(itemTextColors, Color.BLACK);
		Arrays.fill(itemTextSizes, 0);
		Arrays.fill(itemBackgrounds, -1);
		
		themeVersion = theme.getThemeId();

		scalableBtnSize = getResources().getDimensionPixelSize(R.dimen.listitem_mail_detail_toarea_scalable_btn_size);
		
		rebuildViews();
	}

	/**
	 * Every change discards all children and creates them again, so each new tag has null bounds
	 * until the next measure. Child 0 must be the button: onMeasure starts at index 1, and
	 * onLayout and setTagForScalableBtn treat child 0 as the button. The lines are appended in
	 * order 0 to 3.
	 */
	private void rebuildViews() {
		removeAllViews();
		addScalableButton();
		addLineViews(0);
		addLineViews(1);
		addLineViews(2);
		addLineViews(3);
		requestLayout();
	}

	/**
	 * Written by onMeasure and read by onLayout and the two shouldShow helpers, so those calls act
	 * on the result of the latest measure.
	 */
	private boolean scalablePass; // Whether the layout runs in scalable mode
	/**
	 * Package-private state accessors. The setter changes only the flag and neither rebuilds nor
	 * requests layout.
	 */
	final boolean getScalableBtnDown() {
		return scalableBtnDown;
	}
	final void setScalableBtnDown(final boolean scalableBtnDown) {
		this.scalableBtnDown = scalableBtnDown;
	}

	/**
	 * The drawable is chosen from the current down state, so a rebuild refreshes the icon. The tag
	 * starts with null bounds and stays unplaced until onMeasure replaces it through
	 * setTagForScalableBtn.
	 */
	private void addScalableButton() {
		final ImageView scalableBtnView = new ImageView(getContext());
		scalableBtnView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		if (getScalableBtnDown()) {
			scalableBtnView.setImageDrawable(
					theme.getDrawable(R.drawable.msg_content_editor_subject_show_btn_theme_l));
		} else {
			scalableBtnView.setImageDrawable(
					theme.getDrawable(R.drawable.msg_content_editor_subject_hide_btn_theme_l));
		}

		// The listener receives both this container and the button view.
		final AddressContainerToggleListener clickListener = new AddressContainerToggleListener(
				this, scalableBtnView);
		scalableBtnView.setClickable(true);
		scalableBtnView.setOnClickListener(clickListener);
		
		final AddressTag tag = new AddressTag();
		tag.type = AddressTagType.HINT;
		tag.recipient = null;
		tag.state = null;
		tag.bounds = null;
		scalableBtnView.setTag(tag);
		
		addView(scalableBtnView);
	}

	/**
	 * Appends nothing for a null or empty line, so a label is only ever added right before at
	 * least one recipient view. onMeasure relies on that when it pairs a label with the next
	 * child.
	 */
	private void addLineViews(final int index) {
		final List<MailAddress> recipients = recipientLists[index];
		if (recipients == null || recipients.isEmpty()) {
			return;
		}
		final String lineText = lineTexts[index];
		// A label view is created only when the line has non-empty text.
		if (!TextUtils.isEmpty(lineText)) {
			final TextView lineTextView = new EmailAddressTextView(getContext());
			lineTextView.setGravity(Gravity.CENTER);
			lineTextView.setSingleLine(true);
			lineTextView.setEllipsize(TextUtils.TruncateAt.END);
			lineTextView.setText(lineText);
			lineTextView.setTextColor(lineTextColors[index]);
			if (lineTextSizes[index] > 0) {
				// Sizes are given in raw pixels.
				lineTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, lineTextSizes[index]);
			}
			final AddressTag tag = new AddressTag();
			tag.type = AddressTagType.HINT;
			tag.recipient = null;
			tag.state = null;
			tag.bounds = null;
			lineTextView.setTag(tag);
			addView(lineTextView);
		}

		for (final MailAddress recipient : recipients) {
			final TextView recipientView = new EmailAddressTextView(
					getContext());
			recipientView.setGravity(Gravity.CENTER);
			recipientView.setSingleLine(true);
			recipientView.setEllipsize(TextUtils.TruncateAt.END);
			recipientView.setTextColor(itemTextColors[index]);
			if (itemTextSizes[index] > 0) {
				recipientView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
						itemTextSizes[index]);
			}
			if (itemBackgrounds[index] >= 0) {
				// A new Drawable is built from the constant state, so each recipient view gets its
				// own instance rather than sharing one object.
				final Drawable newbg = theme.getDrawable(itemBackgrounds[index]).getConstantState().newDrawable();
				recipientView.setBackgroundDrawable(newbg);
			}
			recipientView.setPadding(itemPaddingLeft, itemPaddingTop,
					itemPaddingRight, itemPaddingBottom);
			final String text;
			final AddressState state;
			// An address with an empty local part is shown in full and marked EXCEPTION. Otherwise
			// the display name is shown if present, or else the local part, and the state is
			// COLLAPSED.
			if (TextUtils.isEmpty(recipient.getLocalPart())) {
				text = recipient.getAddress();
				state = AddressState.EXCEPTION;
			} else if (!TextUtils.isEmpty(recipient.getDisplayName())) {
				text = recipient.getDisplayName();
				state = AddressState.COLLAPSED;
			} else {
				text = recipient.getLocalPart();
				state = AddressState.COLLAPSED;
			}
			recipientView.setText(text);
			final AddressTag tag = new AddressTag();
			tag.type = AddressTagType.CONTENT;
			tag.recipient = recipient;
			tag.state = state;
			tag.bounds = null;
			recipientView.setTag(tag);
			// Each recipient view gets its own listener bound to this container.
			recipientView.setOnClickListener(new AddressToggleListener(this));
			addView(recipientView);
		}
	}

    @SuppressLint("DrawAllocation")
	@Override
	protected void onMeasure(final int widthMeasureSpec,
			final int heightMeasureSpec) {// the width spec also stands in for the height
		// Children are placed by text width: each one is measured with an exact width taken from
		// its text and horizontal padding, and its rectangle is stored in its tag. A child whose
		// rectangle is null is hidden by onLayout.
		final int paddingLeft = getPaddingLeft();
		final int paddingTop = getPaddingTop();
		final int paddingRight = getPaddingRight();
		final int paddingBottom = getPaddingBottom();
		int measuredWidth = View.MeasureSpec.getSize(widthMeasureSpec);
		// This value is used only in the early return below. Otherwise the reported height is
		// replaced by the content height at the end.
		int measuredHeight = View.MeasureSpec.getSize(widthMeasureSpec);

		final int maxWidth = measuredWidth - paddingLeft - paddingRight;
		final int maxHeight = measuredHeight - paddingTop - paddingBottom;
		// With no usable room, the method reports the spec sizes and measures no children.
		if (maxWidth <= 0 || maxHeight <= 0) {
			setMeasuredDimension(measuredWidth, measuredHeight);
			return;
		}

		// lineY is the top of the current line, and itemLineHeight is its tallest item so far,
		// with 0 meaning the line was just closed. itemLeft is where the next item starts, and
		// lineSpaceLeft is the width still free, equal to maxWidth when the line is empty.
		int contentHeight = 0;
		int index = 1;// 0 stands for scalable button
		int lineNo = 1;
		int lineY = paddingTop;
		int itemLineHeight = 0;
		int itemLeft = paddingLeft;
		int lineSpaceLeft = maxWidth;
		scalablePass = false;
		while (index < getChildCount()) {
			if (scalable && lineNo > 3) {
				if (!scalablePass) {// 1st pass
					index = 1;// reset:0 stands for scalable button
					lineNo = 1;
					lineY = paddingTop;
					itemLineHeight = 0;
					itemLeft = paddingLeft;
					lineSpaceLeft = maxWidth;
					scalablePass = true;
					continue;
				} else if (scalablePass && getScalableBtnDown()) {// collapsed: hide the remaining items
					((AddressTag) getChildAt(index).getTag()).bounds = null;// hide the current item too
					index++;// to next item
					while (index < getChildCount()) {
						((AddressTag) getChildAt(index).getTag()).bounds = null;
						index++;
					}

					final Rect rightLineRect = new Rect(maxWidth - scalableBtnSize,
							lineY, maxWidth, lineY + itemLineHeight);
					setTagForScalableBtn(rightLineRect);
					break;// stop layout
				}
			}

			final TextView currView = (TextView) getChildAt(index);
			final AddressTag currTag = (AddressTag) currView.getTag();
			// A label is always followed by its line's first recipient, and the two are measured
			// as one unit so that they never end up on different lines.
			if (currTag.type.equals(AddressTagType.HINT)) {
				index++;// a hint is followed by the first recipient of its line
				final TextView nextView = (TextView) getChildAt(index);
				final AddressTag nextTag = (AddressTag) nextView.getTag();
				Paint textPaint = currView.getPaint();
				final CharSequence currText = currView.getText();
				// The natural single-line width is the text width measured with the view's paint
				// plus its horizontal padding.
				int currViewWidth = Math.round(textPaint.measureText(currText, 0, currText.length()))
						+ currView.getPaddingLeft() + currView.getPaddingRight();
				textPaint = nextView.getPaint();
				final CharSequence nextText = nextView.getText();
				int nextViewWidth = Math.round(textPaint.measureText(nextText, 0, nextText.length()))
						+ nextView.getPaddingLeft() + nextView.getPaddingRight();
				int itemTotalWidth = currViewWidth + itemGapX + nextViewWidth;
				// When the button belongs on this line or right after this recipient, its width
				// and a gap are added so that the fit checks leave room for it.
				if (shouldShowBtnOnLine(lineNo) || shouldShowBtnAfter(index)) {
					itemTotalWidth += scalableBtnSize + itemGapAfter;
				}
				// On an empty line the pair is always placed. If it is too wide, the recipient is
				// shrunk to the remaining width, less the button room, and never below 0. For
				// example, with maxWidth 300, a label of 40, a gap of 4 and a recipient of 400,
				// the recipient gets 256.
				if (lineSpaceLeft == maxWidth) {// #1 - always fit item on new line
					if (itemTotalWidth > maxWidth) {
						nextViewWidth = maxWidth - currViewWidth - itemGapX;
						if (shouldShowBtnOnLine(lineNo) || shouldShowBtnAfter(index)) {
							nextViewWidth -= scalableBtnSize + itemGapAfter;
						}
						if (nextViewWidth < 0) {
							nextViewWidth = 0;
						}
					}
					// An exact width narrower than the text makes the single-line view end its
					// text with an ellipsis.
					currView.measure(MeasureSpec.makeMeasureSpec(currViewWidth,
							MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(
							Integer.MAX_VALUE, MeasureSpec.AT_MOST));
					int tempViewHeight = currView.getMeasuredHeight();
					Rect viewRect = new Rect(itemLeft, lineY, itemLeft
							+ currViewWidth, lineY + tempViewHeight);
					currTag.bounds = viewRect;
					nextView.measure(MeasureSpec.makeMeasureSpec(nextViewWidth,
							MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(
							Integer.MAX_VALUE, MeasureSpec.AT_MOST));
					int tempNextHeight = nextView.getMeasuredHeight();
					viewRect = new Rect(itemLeft + currViewWidth + itemGapX,
							lineY, itemLeft + currViewWidth + itemGapX
									+ nextViewWidth, lineY + tempNextHeight);
					nextTag.bounds = viewRect;

					final int tempHeight = Math.max(tempViewHeight,
							tempNextHeight);
					if (tempHeight > itemLineHeight) {
						itemLineHeight = tempHeight;
					}
					// The button room is taken back out, so the line is charged for the label, the
					// gap, the recipient and one itemGapAfter. For example, 40 + 4 + 100 + 6 = 150
					// leaves 150 of a 300 width.
					int width2Minus = itemTotalWidth + itemGapAfter;
					if (shouldShowBtnOnLine(lineNo) || shouldShowBtnAfter(index)) {
						width2Minus -= scalableBtnSize + itemGapAfter;
					}
					lineSpaceLeft -= width2Minus;
					// The line stays open only while some width remains. At zero or less, the line
					// is closed and the next item starts a new one.
					if (lineSpaceLeft > 0) {// #2.1
						itemLeft += width2Minus;
						if (shouldShowBtnAfter(index)) {
							final Rect rightLineRect = new Rect(maxWidth
									- scalableBtnSize, lineY, maxWidth, lineY
									+ itemLineHeight);
							setTagForScalableBtn(rightLineRect);
						}
					} else {// #2.2 - next line
						if (shouldShowBtnOnLine(lineNo)) {
							final Rect rightLineRect = new Rect(maxWidth
									- scalableBtnSize, lineY, maxWidth, lineY
									+ itemLineHeight);
							setTagForScalableBtn(rightLineRect);
						}
						lineY += lineGapY + itemLineHeight;
						lineNo++;
						itemLineHeight = 0;
						itemLeft = paddingLeft;
						lineSpaceLeft = maxWidth;
					}
				} else if (itemTotalWidth <= lineSpaceLeft) {// #3 - space enough on current line
					currView.measure(MeasureSpec.makeMeasureSpec(currViewWidth,
							MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(
							Integer.MAX_VALUE, MeasureSpec.AT_MOST));
					int tempViewHeight = currView.getMeasuredHeight();
					Rect viewRect = new Rect(itemLeft, lineY, itemLeft
							+ currViewWidth, lineY + tempViewHeight);
					currTag.bounds = viewRect;
					nextView.measure(MeasureSpec.makeMeasureSpec(nextViewWidth,
							MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(
							Integer.MAX_VALUE, MeasureSpec.AT_MOST));
					int tempNextHeight = nextView.getMeasuredHeight();
					viewRect = new Rect(itemLeft + currViewWidth + itemGapX,
							lineY, itemLeft + currViewWidth + itemGapX
									+ nextViewWidth, lineY + tempNextHeight);
					nextTag.bounds = viewRect;

					final int tempHeight = Math.max(tempViewHeight,
							tempNextHeight);
					if (tempHeight > itemLineHeight) {
						itemLineHeight = tempHeight;
					}
					int width2Minus = itemTotalWidth + itemGapAfter;
					if (shouldShowBtnOnLine(lineNo) || shouldShowBtnAfter(index)) {
						width2Minus -= scalableBtnSize + itemGapAfter;
					}
					lineSpaceLeft -= width2Minus;
					if (lineSpaceLeft > 0) {// #4.1
						itemLeft += width2Minus;
						if (shouldShowBtnAfter(index)) {
							final Rect rightLineRect = new Rect(maxWidth
									- scalableBtnSize, lineY, maxWidth, lineY
									+ itemLineHeight);
							setTagForScalableBtn(rightLineRect);
						}
					} else {// #4.2 - next line
						if (shouldShowBtnOnLine(lineNo)) {
							final Rect rightLineRect = new Rect(maxWidth
									- scalableBtnSize, lineY, maxWidth, lineY
									+ itemLineHeight);
							setTagForScalableBtn(rightLineRect);
						}
						lineY += lineGapY + itemLineHeight;
						lineNo++;
						itemLineHeight = 0;
						itemLeft = paddingLeft;
						lineSpaceLeft = maxWidth;
					}
				} else if (itemTotalWidth <= maxWidth) {// #5 - reset from line start
					if (scalable && lineNo >= 3) {
						if (!scalablePass) {// 1'st pass
							index = 1;// reset:0 stands for scalable button
							lineNo = 1;
							lineY = paddingTop;
							itemLineHeight = 0;
							itemLeft = paddingLeft;
							lineSpaceLeft = maxWidth;
							scalablePass = true;
							continue;
						} else if (scalablePass && getScalableBtnDown()) {
							// The index has already moved to the recipient, so it steps back to
							// include the label in the hidden range.
							index--;// back to the hint
							while (index < getChildCount()) {
								((AddressTag) getChildAt(index).getTag()).bounds = null;
								index++;
							}
							final Rect rightLineRect = new Rect(maxWidth
									- scalableBtnSize, lineY, maxWidth, lineY
									+ itemLineHeight);
							setTagForScalableBtn(rightLineRect);
							break;
						}
					}

					if (shouldShowBtnOnLine(lineNo)) {
						final Rect rightLineRect = new Rect(maxWidth
								- scalableBtnSize, lineY, maxWidth, lineY
								+ itemLineHeight);
						setTagForScalableBtn(rightLineRect);
					}
					// Closes the current line before the pair is placed at the left padding edge
					// of the new one.
					lineY += itemLineHeight + lineGapY;
					lineNo++;

					currView.measure(MeasureSpec.makeMeasureSpec(currViewWidth,
							MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(
							Integer.MAX_VALUE, MeasureSpec.AT_MOST));
					itemLineHeight = currView.getMeasuredHeight();
					Rect viewRect = new Rect(paddingLeft, lineY, paddingLeft
							+ currViewWidth, lineY + itemLineHeight);
					currTag.bounds = viewRect;
					nextView.measure(MeasureSpec.makeMeasureSpec(nextViewWidth,
							MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(
							Integer.MAX_VALUE, MeasureSpec.AT_MOST));
					int tempNextHeight = nextView.getMeasuredHeight();
					viewRect = new Rect(paddingLeft + currViewWidth + itemGapX,
							lineY, paddingLeft + currViewWidth + itemGapX
									+ nextViewWidth, lineY + tempNextHeight);
					nextTag.bounds = viewRect;

					final int tempHeight = Math.max(itemLineHeight,
							tempNextHeight);
					itemLineHeight = tempHeight;
					int width2Minus = itemTotalWidth + itemGapAfter;
					if (shouldShowBtnOnLine(lineNo) || shouldShowBtnAfter(index)) {
						width2Minus -= scalableBtnSize + itemGapAfter;
					}
					// The new line starts full, so the free width is counted from maxWidth rather
					// than from the old lineSpaceLeft.
					lineSpaceLeft = maxWidth - width2Minus;
					if (lineSpaceLeft > 0) {// #6.1
						itemLeft = paddingLeft + width2Minus;
						if (shouldShowBtnAfter(index)) {
							final Rect rightLineRect = new Rect(maxWidth
									- scalableBtnSize, lineY, maxWidth, lineY
									+ itemLineHeight);
							setTagForScalableBtn(rightLineRect);
						}
					} else {// #6.2 - next line
						if (shouldShowBtnOnLine(lineNo)) {
							final Rect rightLineRect = new Rect(maxWidth
									- scalableBtnSize, lineY, maxWidth, lineY
									+ itemLineHeight);
							setTagForScalableBtn(rightLineRect);
						}
						lineY += itemLineHeight + lineGapY;
						lineNo++;
						itemLineHeight = 0;
						itemLeft = paddingLeft;
						lineSpaceLeft = maxWidth;
					}
				} else {// #7 - extend width on new line
					if (scalable && lineNo >= 3) {
						if (!scalablePass) {// 1'st pass
							index = 1;// reset:0 stands for scalable button
							lineNo = 1;
							lineY = paddingTop;
							itemLineHeight = 0;
							itemLeft = paddingLeft;
							lineSpaceLeft = maxWidth;
							scalablePass = true;
							continue;
						} else if (scalablePass && getScalableBtnDown()) {
							index--;// back to the hint
							while (index < getChildCount()) {
								((AddressTag) getChildAt(index).getTag()).bounds = null;
								index++;
							}
							final Rect rightLineRect = new Rect(maxWidth
									- scalableBtnSize, lineY, maxWidth, lineY
									+ itemLineHeight);
							setTagForScalableBtn(rightLineRect);
							break;
						}
					}

					nextViewWidth = maxWidth - currViewWidth - itemGapX;
					if (nextViewWidth < 0) {
						nextViewWidth = 0;
					}
					if (shouldShowBtnOnLine(lineNo)) {
						final Rect rightLineRect = new Rect(maxWidth
								- scalableBtnSize, lineY, maxWidth, lineY
								+ itemLineHeight);
						setTagForScalableBtn(rightLineRect);
					}
					lineY += itemLineHeight + lineGapY;
					lineNo++;

					currView.measure(MeasureSpec.makeMeasureSpec(currViewWidth,
							MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(
							Integer.MAX_VALUE, MeasureSpec.AT_MOST));
					int tempViewHeight = currView.getMeasuredHeight();
					Rect viewRect = new Rect(paddingLeft, lineY, paddingLeft
							+ currViewWidth, lineY + tempViewHeight);
					currTag.bounds = viewRect;
					nextView.measure(MeasureSpec.makeMeasureSpec(nextViewWidth,
							MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(
							Integer.MAX_VALUE, MeasureSpec.AT_MOST));
					int tempNextHeight = nextView.getMeasuredHeight();
					viewRect = new Rect(paddingLeft + currViewWidth + itemGapX,
							lineY, paddingLeft + currViewWidth + itemGapX
									+ nextViewWidth, lineY + tempNextHeight);
					nextTag.bounds = viewRect;

					final int tempHeight = Math.max(tempViewHeight,
							tempNextHeight);
					// The line is closed right after placing, so the next item always starts a
					// fresh line.
					if (shouldShowBtnOnLine(lineNo)) {
						final Rect rightLineRect = new Rect(maxWidth
								- scalableBtnSize, lineY, maxWidth, lineY
								+ tempHeight);
						setTagForScalableBtn(rightLineRect);
					}
					lineY += tempHeight + lineGapY;
					lineNo++;
					itemLineHeight = 0;
					itemLeft = paddingLeft;
					lineSpaceLeft = maxWidth;
				}
				index++;
			} else { // recipient item
				Paint textPaint = currView.getPaint();
				final CharSequence currText = currView.getText();
				int currViewWidth = Math.round(textPaint.measureText(currText, 0, currText.length())) + currView.getPaddingLeft() + currView.getPaddingRight();
				if (shouldShowBtnOnLine(lineNo) || shouldShowBtnAfter(index)) {
					// Button room counts only in the fit checks below and is removed again before
					// measuring, so the stored rectangle covers only the recipient.
					currViewWidth += scalableBtnSize + itemGapAfter;
				}
				if (lineSpaceLeft == maxWidth) {
					if (shouldShowBtnOnLine(lineNo) || shouldShowBtnAfter(index)) {
						currViewWidth -= scalableBtnSize + itemGapAfter;
					}
					// On an empty line the recipient is always placed, capped at the full
					// available width.
					if (currViewWidth > maxWidth) {
						currViewWidth = maxWidth;
					}
					currView.measure(MeasureSpec.makeMeasureSpec(currViewWidth,
							MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(
							Integer.MAX_VALUE, MeasureSpec.AT_MOST));
					int tempViewHeight = currView.getMeasuredHeight();
					Rect viewRect = new Rect(itemLeft, lineY, itemLeft
							+ currViewWidth, lineY + tempViewHeight);
					currTag.bounds = viewRect;
					if (tempViewHeight > itemLineHeight) {
						itemLineHeight = tempViewHeight;
					}
					
					final int width2Minus = currViewWidth + itemGapAfter;
					lineSpaceLeft -= width2Minus;
					if (lineSpaceLeft > 0) {// #2.1
						itemLeft += width2Minus;
						if (shouldShowBtnAfter(index)) {
							final Rect rightLineRect = new Rect(maxWidth
									- scalableBtnSize, lineY, maxWidth, lineY
									+ itemLineHeight);
							setTagForScalableBtn(rightLineRect);
						}
					} else {// #2.2 - next line
						if (shouldShowBtnOnLine(lineNo)) {
							final Rect rightLineRect = new Rect(maxWidth
									- scalableBtnSize, lineY, maxWidth, lineY
									+ itemLineHeight);
							setTagForScalableBtn(rightLineRect);
						}
						lineY += lineGapY + itemLineHeight;
						lineNo++;
						itemLineHeight = 0;
						itemLeft = paddingLeft;
						lineSpaceLeft = maxWidth;
					}
				} else {
					if (currViewWidth <= lineSpaceLeft) {// #3 - space enough on current line
						// It fitted with the button room included, and that room is now dropped so
						// the rectangle and spacing cover only the recipient.
						if (shouldShowBtnOnLine(lineNo) || shouldShowBtnAfter(index)) {
							currViewWidth -= scalableBtnSize + itemGapAfter;
						}
						currView.measure(MeasureSpec.makeMeasureSpec(currViewWidth,
								MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(
								Integer.MAX_VALUE, MeasureSpec.AT_MOST));
						int tempViewHeight = currView.getMeasuredHeight();
						Rect viewRect = new Rect(itemLeft, lineY, itemLeft
								+ currViewWidth, lineY + tempViewHeight);
						currTag.bounds = viewRect;
						if (tempViewHeight > itemLineHeight) {
							itemLineHeight = tempViewHeight;
						}
						
						final int width2Minus = currViewWidth + itemGapAfter;
						lineSpaceLeft -= width2Minus;
						if (lineSpaceLeft > 0) {// #4.1
							itemLeft += width2Minus;
							if (shouldShowBtnAfter(index)) {
								final Rect rightLineRect = new Rect(maxWidth
										- scalableBtnSize, lineY, maxWidth, lineY
										+ itemLineHeight);
								setTagForScalableBtn(rightLineRect);
							}
						} else {// #4.2 - next line
							if (shouldShowBtnOnLine(lineNo)) {
								final Rect rightLineRect = new Rect(maxWidth
										- scalableBtnSize, lineY, maxWidth, lineY
										+ itemLineHeight);
								setTagForScalableBtn(rightLineRect);
							}
							lineY += lineGapY + itemLineHeight;
							lineNo++;
							itemLineHeight = 0;
							itemLeft = paddingLeft;
							lineSpaceLeft = maxWidth;
						}
					} else if (currViewWidth <= maxWidth) {// #5 - reset from line start
						if (scalable && lineNo >= 3) {
							if (!scalablePass) {// 1'st pass
								index = 1;// reset:0 stands for scalable button
								lineNo = 1;
								lineY = paddingTop;
								itemLineHeight = 0;
								itemLeft = paddingLeft;
								lineSpaceLeft = maxWidth;
								scalablePass = true;
								continue;
							} else if (scalablePass && getScalableBtnDown()) {
								// Unlike the label branches, there is no step back, because the
								// current child is the first one to hide.
								while (index < getChildCount()) {
									((AddressTag) getChildAt(index).getTag()).bounds = null;
									index++;
								}
								final Rect rightLineRect = new Rect(maxWidth
										- scalableBtnSize, lineY, maxWidth, lineY
										+ itemLineHeight);
								setTagForScalableBtn(rightLineRect);
								break;
							}
						}

						if (shouldShowBtnOnLine(lineNo) || shouldShowBtnAfter(index)) {
							currViewWidth -= scalableBtnSize + itemGapAfter;
						}
						if (shouldShowBtnOnLine(lineNo)) {
							final Rect rightLineRect = new Rect(maxWidth
									- scalableBtnSize, lineY, maxWidth, lineY
									+ itemLineHeight);
							setTagForScalableBtn(rightLineRect);
						}
						lineY += itemLineHeight + lineGapY;
						lineNo++;

						currView.measure(MeasureSpec.makeMeasureSpec(currViewWidth,
								MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(
								Integer.MAX_VALUE, MeasureSpec.AT_MOST));
						itemLineHeight = currView.getMeasuredHeight();
						Rect viewRect = new Rect(paddingLeft, lineY, paddingLeft
								+ currViewWidth, lineY + itemLineHeight);
						currTag.bounds = viewRect;
						
						final int width2Minus = currViewWidth + itemGapAfter;
						lineSpaceLeft = maxWidth - width2Minus;
						if (lineSpaceLeft > 0) {// #6.1
							itemLeft = paddingLeft + width2Minus;
							if (shouldShowBtnAfter(index)) {
								final Rect rightLineRect = new Rect(maxWidth
										- scalableBtnSize, lineY, maxWidth, lineY
										+ itemLineHeight);
								setTagForScalableBtn(rightLineRect);
							}
						} else {// #6.2 - next line
							if (shouldShowBtnOnLine(lineNo)) {
								final Rect rightLineRect = new Rect(maxWidth
										- scalableBtnSize, lineY, maxWidth, lineY
										+ itemLineHeight);
								setTagForScalableBtn(rightLineRect);
							}
							lineY += itemLineHeight + lineGapY;
							lineNo++;
							itemLineHeight = 0;
							itemLeft = paddingLeft;
							lineSpaceLeft = maxWidth;
						}
					} else {// #7 - extend width on new line
						if (scalable && lineNo >= 3) {
							if (!scalablePass) {// 1'st pass
								index = 1;// reset:0 stands for scalable button
								lineNo = 1;
								lineY = paddingTop;
								itemLineHeight = 0;
								itemLeft = paddingLeft;
								lineSpaceLeft = maxWidth;
								scalablePass = true;
								continue;
							} else if (scalablePass && getScalableBtnDown()) {
								while (index < getChildCount()) {
									((AddressTag) getChildAt(index).getTag()).bounds = null;
									index++;
								}
								final Rect rightLineRect = new Rect(maxWidth
										- scalableBtnSize, lineY, maxWidth, lineY
										+ itemLineHeight);
								setTagForScalableBtn(rightLineRect);
								break;
							}
						}

						if (shouldShowBtnOnLine(lineNo)) {
							final Rect rightLineRect = new Rect(maxWidth
									- scalableBtnSize, lineY, maxWidth, lineY
									+ itemLineHeight);
							setTagForScalableBtn(rightLineRect);
						}
						lineNo++;
						lineY += itemLineHeight + lineGapY;

						currView.measure(MeasureSpec.makeMeasureSpec(maxWidth,
								MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(
								Integer.MAX_VALUE, MeasureSpec.AT_MOST));
						itemLineHeight = currView.getMeasuredHeight();
						Rect viewRect = new Rect(paddingLeft, lineY, paddingLeft
								+ maxWidth, lineY + itemLineHeight);
						currTag.bounds = viewRect;
						if (shouldShowBtnOnLine(lineNo)) {
							final Rect rightLineRect = new Rect(maxWidth
									- scalableBtnSize, lineY, maxWidth, lineY
									+ itemLineHeight);
							setTagForScalableBtn(rightLineRect);
						}
						lineY += itemLineHeight + lineGapY;
						lineNo++;
						itemLineHeight = 0;
						itemLeft = paddingLeft;
						lineSpaceLeft = maxWidth;
					}
				}
				index++;
			}
		}

		// Closing a line adds a trailing lineGapY, which is removed here. An open line adds its
		// height instead. For example, with no top padding, two lines of 40 and a gap of 8, a
		// closed second line gives lineY 96 and a height of 88 plus bottom padding.
		contentHeight = lineY + paddingBottom;
		if (itemLineHeight == 0) {// the last line was already closed
			contentHeight -= lineGapY;
		} else {
			contentHeight += itemLineHeight;
		}
		measuredHeight = contentHeight;

		setMeasuredDimension(measuredWidth, measuredHeight);
	}

	/**
	 * Replaces the button's tag with a new one that carries only bounds, leaving type, recipient
	 * and state null. Within a pass, the last call decides where the button goes.
	 */
	private void setTagForScalableBtn(final Rect bounds) {
		final AddressTag tag = new AddressTag();
		tag.bounds = bounds;
		getChildAt(0).setTag(tag);
	}

	private boolean shouldShowBtnOnLine(final int lineNo) {
		return (scalable && scalablePass && getScalableBtnDown() && lineNo == 3);
	}
	/**
	 * True only for the last child in an expanded second pass, so the button follows the final
	 * recipient.
	 */
	private boolean shouldShowBtnAfter(final int index) {
		return (scalable && scalablePass && !getScalableBtnDown() && index == getChildCount() - 1);
	}

	@Override
	protected void onLayout(final boolean changed, final int l, final int t,
			final int r, final int b) {
		// The button gets its measured rectangle only after a scalable second pass. When
		// everything fit in three lines, it is laid out at zero size and stays invisible.
		if (scalablePass) {
			// Button layout
			final AddressTag tag = (AddressTag) getChildAt(0).getTag();
			if (tag.bounds == null) {
				getChildAt(0).layout(0, 0, 0, 0);
			} else {
				getChildAt(0).layout(tag.bounds.left, tag.bounds.top,
						 tag.bounds.right,  tag.bounds.bottom);
			}
		} else {
			getChildAt(0).layout(0, 0, 0, 0);
		}
		
		// Rectangles from onMeasure already include this view's padding and are used as they are.
		// A null rectangle, from a collapsed line or a view not yet measured, gives zero size.
		for (int i = 1; i < getChildCount(); i++) {
			final View childView = getChildAt(i);
			final AddressTag tag = (AddressTag) childView.getTag();
			if (tag.bounds == null) {
				childView.layout(0, 0, 0, 0);
			} else {
				childView.layout(tag.bounds.left, tag.bounds.top, tag.bounds.right, tag.bounds.bottom);
			}
		}
	}
}
