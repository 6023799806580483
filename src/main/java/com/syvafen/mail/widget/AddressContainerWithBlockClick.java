/*
 * Lays out the To, Cc and Bcc recipients of a mail as wrapped rows of views, and turns a tap
 * anywhere in the view into a click for one of those three blocks. setBlockRecipients builds, for
 * each block, a label view plus either one chip per accepted address or a placeholder, reusing and
 * pruning chip views. The style and listener setters store per-block values and apply them both to
 * existing views and to views created later. onMeasure moves a cursor left to right and top to
 * bottom across the blocks in To, Cc, Bcc order and records a rect per child; layoutRows then
 * groups those rects into rows and tiles the view with per-block touch areas. onLayout places the
 * children at the recorded rects, and onTouchEvent hit-tests the touch areas so that a press and
 * release in the same block fires that block's listener.
 */
package com.syvafen.mail.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.text.TextUtils.TruncateAt;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syvafen.mail.R;
import com.syvafen.mail.util.MailUiHelper;

import java.util.ArrayList;
import java.util.List;

import app.mail.model.MailAddress;

public class AddressContainerWithBlockClick extends ViewGroup {
	
	public AddressContainerWithBlockClick(Context context) {
		super(context);
		init();
	}
	
	public AddressContainerWithBlockClick(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	
	public AddressContainerWithBlockClick(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}
	
	/**
	 * Sizes are in pixels. mainSize goes to the three label views. hintSize goes to the
	 * placeholders and also to every address chip, matching what createAddressView uses for new
	 * chips. Both values are stored, so views created later pick them up.
	 */
	public void setTextSizes(float mainSize, float hintSize) {
		mainTextSize = mainSize;
		hintTextSize = hintSize;
		if (toView != null) {
			toView.setTextSize(TypedValue.COMPLEX_UNIT_PX, mainTextSize);
		}
		if (ccView != null) {
			ccView.setTextSize(TypedValue.COMPLEX_UNIT_PX, mainTextSize);
		}
		if (bccView != null) {
			bccView.setTextSize(TypedValue.COMPLEX_UNIT_PX, mainTextSize);
		}
		if (toHintView != null) {
			toHintView.setTextSize(TypedValue.COMPLEX_UNIT_PX, hintTextSize);
		}
		if (ccHintView != null) {
			ccHintView.setTextSize(TypedValue.COMPLEX_UNIT_PX, hintTextSize);
		}
		if (bccHintView != null) {
			bccHintView.setTextSize(TypedValue.COMPLEX_UNIT_PX, hintTextSize);
		}
		for (TextView view : toViews) {
			view.setTextSize(TypedValue.COMPLEX_UNIT_PX, hintTextSize);
		}
		for (TextView view : ccViews) {
			view.setTextSize(TypedValue.COMPLEX_UNIT_PX, hintTextSize);
		}
		for (TextView view : bccViews) {
			view.setTextSize(TypedValue.COMPLEX_UNIT_PX, hintTextSize);
		}
	}
	
	/**
	 * Only an actual change triggers requestLayout; these insets are read during measuring as the
	 * margins around the flowed content.
	 */
	public void setContentPadding(int left, int top, int right, int bottom) {
		boolean changed = contentLeft != left || contentTop != top || contentRight != right
				|| contentBottom != bottom;
		if (changed) {
			contentLeft = left;
			contentTop = top;
			contentRight = right;
			contentBottom = bottom;
			requestLayout();
		}
	}
	
	/**
	 * The values are stored per block so that chips created later in createAddressView get the
	 * same look, and they are also pushed to the views that already exist. An unrecognised or null
	 * type throws before any field changes. Each chip gets its own drawable built from the
	 * background's constant state, so chips never share one drawable instance.
	 */
	public void setBlockStyle(RecipientBlockType type, int textColor, int hintColor,
			Drawable background, int paddingLeft, int paddingTop, int paddingRight, int paddingBottom) {
		List<TextView> views = null;
		TextView mainView = null;
		TextView hintView = null;
		if (RecipientBlockType.TO_BLOCK.equals(type)) {
			toTextColor = textColor;
			toBackground = background;
			toHintColor = hintColor;
			toPaddingLeft = paddingLeft;
			toPaddingTop = paddingTop;
			toPaddingRight = paddingRight;
			toPaddingBottom = paddingBottom;
			views = toViews;
			mainView = toView;
			hintView = toHintView;
		} else if (RecipientBlockType.CC_BLOCK.equals(type)) {
			ccTextColor = textColor;
			ccBackground = background;
			ccHintColor = hintColor;
			ccPaddingLeft = paddingLeft;
			ccPaddingTop = paddingTop;
			ccPaddingRight = paddingRight;
			ccPaddingBottom = paddingBottom;
			views = ccViews;
			mainView = ccView;
			hintView = ccHintView;
		} else if (RecipientBlockType.BCC_BLOCK.equals(type)) {
			bccTextColor = textColor;
			bccBackground = background;
			bccHintColor = hintColor;
			bccPaddingLeft = paddingLeft;
			bccPaddingTop = paddingTop;
			bccPaddingRight = paddingRight;
			bccPaddingBottom = paddingBottom;
			views = bccViews;
			mainView = bccView;
			hintView = bccHintView;
		} else {
			throw new IllegalArgumentException("Not a valid BlockType.");
		}
		
		if (mainView != null) {
			mainView.setTextColor(textColor);
		}
		if (hintView != null) {
			hintView.setTextColor(hintColor);
		}
		for (TextView view : views) {
			view.setTextColor(textColor);
			view.setBackgroundDrawable(background.getConstantState().newDrawable(getResources()));
			view.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
		}
	}
	
	/**
	 * The listener is stored so that chips created later by setBlockRecipients receive it and
	 * onTouchEvent can fire it with this container as the clicked view. It is also attached to the
	 * block's current label, placeholder and chips.
	 */
	public void setBlockClickListener(OnClickListener listener, RecipientBlockType type) {
		List<TextView> views = null;
		TextView mainView = null;
		TextView hintView = null;
		if (RecipientBlockType.TO_BLOCK.equals(type)) {
			toClickListener = listener;
			mainView = toView;
			views = toViews;
			hintView = toHintView;
		} else if (RecipientBlockType.CC_BLOCK.equals(type)) {
			ccClickListener = listener;
			mainView = ccView;
			views = ccViews;
			hintView = ccHintView;
		} else if (RecipientBlockType.BCC_BLOCK.equals(type)) {
			bccClickListener = listener;
			mainView = bccView;
			views = bccViews;
			hintView = bccHintView;
		} else {
			throw new IllegalArgumentException("Not a valid BlockType.");
		}
		
		if (mainView != null) {
			mainView.setOnClickListener(listener);
		}
		if (hintView != null) {
			hintView.setOnClickListener(listener);
		}
		for (TextView view : views) {
			view.setOnClickListener(listener);
		}
	}
	
	/**
	 * Rebuilds one block. Only addresses that are non-null and have both a local part and a domain
	 * are accepted into the recipient list; a null list counts as empty. The label view is created
	 * the first time a block is filled and then kept. Existing chip views are reused by index and
	 * only retextured and given the listener, so their style stays as set by setBlockStyle.
	 */
	public void setBlockRecipients(List<MailAddress> addresses, RecipientBlockType type) {
		List<MailAddress> recipients = null;
		List<TextView> views = null;
		TextView mainView = null;
		TextView hintView = null;
		OnClickListener listener = null;
		if (RecipientBlockType.TO_BLOCK.equals(type)) {
			recipients = toRecipients;
			views = toViews;
			mainView = toView;
			hintView = toHintView;
			listener = toClickListener;
		} else if (RecipientBlockType.CC_BLOCK.equals(type)) {
			recipients = ccRecipients;
			views = ccViews;
			mainView = ccView;
			hintView = ccHintView;
			listener = ccClickListener;
		} else if (RecipientBlockType.BCC_BLOCK.equals(type)) {
			recipients = bccRecipients;
			views = bccViews;
			mainView = bccView;
			hintView = bccHintView;
			listener = bccClickListener;
		} else {
			throw new IllegalArgumentException("Not a valid BlockType.");
		}
		
		// The recipient list is replaced, not merged; n is captured here so the loop knows how
		// many chip views can be reused before new ones have to be created.
		recipients.clear();
		int n = views.size();
		int addedCount = 0;
		if (mainView == null) {
			mainView = createLabelView(type);
			setBlockMainView(mainView, type);
			addView(mainView);
		}
		if (addresses != null) {
			boolean isFirst = true;
			for (MailAddress address : addresses) {
				if (address != null && !TextUtils.isEmpty(address.getLocalPart())
						&& !TextUtils.isEmpty(address.getDomain())) {
					if (isFirst) {
						if (mainView == null) {
							mainView = createLabelView(type);
							setBlockMainView(mainView, type);
							addView(mainView);
						}
						isFirst = false;
					}
					TextView view = null;
					if (addedCount < n) {
						view = views.get(addedCount);
					} else {
						view = createAddressView(type);
						views.add(view);
						addView(view);
					}
					// The chip shows the display name when there is one, otherwise only the local
					// part, never the domain.
					if (TextUtils.isEmpty(address.getDisplayName())) {
						view.setText(address.getLocalPart());
					} else {
						view.setText(address.getDisplayName());
					}
					view.setOnClickListener(listener);
					recipients.add(address);
					addedCount++;
				}
			}
		}
		// With no accepted address the block shows a placeholder, created once and kept across
		// calls. Otherwise the stored placeholder field is cleared before the view is removed, so
		// onMeasure switches to the label-plus-chips path.
		if (addedCount == 0) {
			if (hintView == null) {
				hintView = createPlaceholderView(type);
				setBlockHintView(hintView, type);
				addView(hintView);
			}
		} else {
			setBlockHintView(null, type);
			if (hintView != null) {
				removeView(hintView);
			}
		}
		// remove the address views that are no longer used.
		int m = views.size();
		// Surplus chips are collected first and then removed from both the list and the view
		// hierarchy; for example, 3 old chips and 1 accepted address reuse chip 0 and remove chips
		// 1 and 2.
		List<TextView> viewsToRemove = new ArrayList<TextView>();
		for (int i = addedCount; i < m; i++) {
			viewsToRemove.add(views.get(i));
		}
		for (TextView view : viewsToRemove) {
			views.remove(view);
			removeView(view);
		}
	}
	
	private void setBlockMainView(TextView view, RecipientBlockType type) {
		if (RecipientBlockType.TO_BLOCK.equals(type)) {
			toView = view;
		} else if (RecipientBlockType.CC_BLOCK.equals(type)) {
			ccView = view;
		} else if (RecipientBlockType.BCC_BLOCK.equals(type)) {
			bccView = view;
		} else {
			throw new IllegalArgumentException("Not a valid BlockType.");
		}
	}
	
	private void setBlockHintView(TextView view, RecipientBlockType type) {
		if (RecipientBlockType.TO_BLOCK.equals(type)) {
			toHintView = view;
		} else if (RecipientBlockType.CC_BLOCK.equals(type)) {
			ccHintView = view;
		} else if (RecipientBlockType.BCC_BLOCK.equals(type)) {
			bccHintView = view;
		} else {
			throw new IllegalArgumentException("Not a valid BlockType.");
		}
	}
	
	/**
	 * Builds a chip from the block's stored style, so setBlockStyle must have supplied a
	 * background for this block before any chip is created. The chip is centred, and ellipsized at
	 * the end, so a name measured under an AT_MOST width is truncated rather than wrapped.
	 */
	private TextView createAddressView(RecipientBlockType type) {
		TextView view = new EmailAddressTextView(getContext());
		Resources res = getContext().getResources();
		
		int textColor = 0;
		Drawable background = null;
		int paddingLeft = 0, paddingTop = 0, paddingRight = 0, paddingBottom = 0;
		if (RecipientBlockType.TO_BLOCK.equals(type)) {
			textColor = toTextColor;
			background = toBackground;
			paddingLeft = toPaddingLeft;
			paddingTop = toPaddingTop;
			paddingRight = toPaddingRight;
			paddingBottom = toPaddingBottom;
		} else if (RecipientBlockType.CC_BLOCK.equals(type)) {
			textColor = ccTextColor;
			background = ccBackground;
			paddingLeft = ccPaddingLeft;
			paddingTop = ccPaddingTop;
			paddingRight = ccPaddingRight;
			paddingBottom = ccPaddingBottom;
		} else if (RecipientBlockType.BCC_BLOCK.equals(type)) {
			textColor = bccTextColor;
			background = bccBackground;
			paddingLeft = bccPaddingLeft;
			paddingTop = bccPaddingTop;
			paddingRight = bccPaddingRight;
			paddingBottom = bccPaddingBottom;
		} else {
			throw new IllegalArgumentException("Not a valid BlockType.");
		}
		
		// Chips use the hint size, not the main size, consistent with setTextSizes.
		view.setTextSize(TypedValue.COMPLEX_UNIT_PX, hintTextSize);
		view.setTextColor(textColor);
		view.setGravity(Gravity.CENTER);
		view.setEllipsize(TruncateAt.END);
		
		view.setBackgroundDrawable(background.getConstantState().newDrawable(res));
		view.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
		
		return view;
	}
	
	/**
	 * The label takes the block's text colour at creation time; later colour changes reach it
	 * through setBlockStyle.
	 */
	private TextView createLabelView(RecipientBlockType type) {
		TextView view = new TextView(getContext());
		Resources res = getContext().getResources();
		String label = null;
		int textColor = 0;
		if (RecipientBlockType.TO_BLOCK.equals(type)) {
			label = res.getString(R.string.addr_container_to_hint);
			textColor = toTextColor;
		} else if (RecipientBlockType.CC_BLOCK.equals(type)) {
			label = res.getString(R.string.addr_container_cc_hint);
			textColor = ccTextColor;
		} else if (RecipientBlockType.BCC_BLOCK.equals(type)) {
			label = res.getString(R.string.addr_container_bcc_hint);
			textColor = bccTextColor;
		} else {
			throw new IllegalArgumentException("Not a valid BlockType.");
		}
		
		view.setText(label);
		view.setTextColor(textColor);
		view.setTextSize(TypedValue.COMPLEX_UNIT_PX, mainTextSize);
		
		return view;
	}
	
	private TextView createPlaceholderView(RecipientBlockType type) {
		TextView view = new TextView(getContext());
		Resources res = getContext().getResources();
		String hint = null;
		int color = 0;
		if (RecipientBlockType.TO_BLOCK.equals(type)) {
			hint = res.getString(R.string.address_container_hint_to_person);
			color = toHintColor;
		} else if (RecipientBlockType.CC_BLOCK.equals(type)) {
			hint = res.getString(R.string.address_container_hint_cc_person);
			color = ccHintColor;
		} else if (RecipientBlockType.BCC_BLOCK.equals(type)) {
			hint = res.getString(R.string.address_container_hint_bcc_person);
			color = bccHintColor;
		} else {
			throw new IllegalArgumentException("Not a valid BlockType.");
		}
		
		view.setText(hint);
		view.setTextColor(color);
		view.setTextSize(TypedValue.COMPLEX_UNIT_PX, hintTextSize);
		// Bottom gravity matters because measureRecipientPair gives the placeholder the exact
		// height of a chip, so its text sits on the same baseline area as chips would.
		view.setGravity(Gravity.LEFT | Gravity.BOTTOM);
		
		return view;
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		toViewRect = null;
		toHintRect = null;
		toEntryRects.clear();
		ccViewRect = null;
		ccHintRect = null;
		ccEntryRects.clear();
		bccViewRect = null;
		bccHintRect = null;
		bccEntryRects.clear();
		MeasureState state = new MeasureState();
		state.cursorX = contentLeft;
		state.cursorY = contentTop;
		state.rowHeight = 0;
		if (toView != null) {
			// A block without a placeholder has at least one chip, and it is measured together
			// with the label so the label never ends a row alone; the remaining chips follow.
			if (toHintView == null) {
				measureLastRecipientPair(toView, toViews.get(0), toViews.size() == 1, 
						state, widthSize, RecipientBlockType.TO_BLOCK);
				measureRecipientViews(toViews.subList(1, toViews.size()), 
						state, widthSize, RecipientBlockType.TO_BLOCK);
			} else {
				measureRecipientPair(toView, toHintView, state, widthSize, RecipientBlockType.TO_BLOCK);
			}
		}
		if (ccView != null) {
			if (ccHintView == null) {
				measureLastRecipientPair(ccView, ccViews.get(0), ccViews.size() == 1, 
						state, widthSize, RecipientBlockType.CC_BLOCK);
				measureRecipientViews(ccViews.subList(1, ccViews.size()), 
						state, widthSize, RecipientBlockType.CC_BLOCK);
			} else {
				measureRecipientPair(ccView, ccHintView, state, widthSize, RecipientBlockType.CC_BLOCK);
			}
		}
		if (bccView != null) {
			if (bccHintView == null) {
				measureLastRecipientPair(bccView, bccViews.get(0), bccViews.size() == 1, 
						state, widthSize, RecipientBlockType.BCC_BLOCK);
				measureRecipientViews(bccViews.subList(1, bccViews.size()), 
						state, widthSize, RecipientBlockType.BCC_BLOCK);
			} else {
				measureRecipientPair(bccView, bccHintView, state, widthSize, RecipientBlockType.BCC_BLOCK);
			}
		}
		
		// The height is the last row's top plus its height plus the bottom inset, and it is
		// imposed as EXACTLY, so the parent's height constraint does not clip or stretch the
		// content.
		int heightSize = state.cursorY + state.rowHeight + contentBottom;
		
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(heightSize, MeasureSpec.EXACTLY));
		// The touch areas are rebuilt right after measuring because they depend on the final width
		// and height.
		layoutRows(widthSize, heightSize);
	}
	
	// Groups the measured rects into rows and builds the touch areas of each block.
	private void layoutRows(int width, int height) {
		// Row tops are registered in the same To, Cc, Bcc order used while measuring. Since the
		// cursor's y value never decreases, the list ends up sorted top to bottom with one entry
		// per distinct row.
		toPendingRects.clear();
		ccPendingRects.clear();
		bccPendingRects.clear();
		rowTops.clear();
		layoutRects.clear();
		
		if (toView != null) {
			registerRowTop(toViewRect);
			if (toHintView != null) {
				registerRowTop(toHintRect);
			} else {
				registerRowTops(toEntryRects);
			}
		}
		if (ccView != null) {
			registerRowTop(ccViewRect);
			if (ccHintView != null) {
				registerRowTop(ccHintRect);
			} else {
				registerRowTops(ccEntryRects);
			}
		}
		if (bccView != null) {
			registerRowTop(bccViewRect);
			if (bccHintView != null) {
				registerRowTop(bccHintRect);
			} else {
				registerRowTops(bccEntryRects);
			}
		}
		
		int rowCount = rowTops.size();
		// The array must be sized only after every top is registered, because placeRectInRow looks
		// up each rect's row by the index of its top.
		rows = new RecipientRow[rowCount];
		
		if (toView != null) {
			placeRectInRow(toViewRect);
			if (toHintView != null) {
				placeRectInRow(toHintRect);
			} else {
				placeRectsInRows(toEntryRects);
			}
		}
		if (ccView != null) {
			placeRectInRow(ccViewRect);
			if (ccHintView != null) {
				placeRectInRow(ccHintRect);
			} else {
				placeRectsInRows(ccEntryRects);
			}
		}
		if (bccView != null) {
			placeRectInRow(bccViewRect);
			if (bccHintView != null) {
				placeRectInRow(bccHintRect);
			} else {
				placeRectsInRows(bccEntryRects);
			}
		}
		
		// Turns each row into touch areas that leave no gaps. The first rect of a row opens an
		// area from x = 0. A following rect of the same block widens that area, and a rect of
		// another block opens a new area starting at the previous area's right edge. The last rect
		// of a row extends its area to the full width. Vertically, an area runs from the previous
		// row's area bottom to the row bottom plus half the line spacing, and the last row reaches
		// the full height. Example: row 0 has bottom 40 and lineSpacing is 8, so row 0 covers 0 to
		// 44 and row 1 starts at 44.
		for (int i = 0; i < rowCount; i++) {
			RecipientRow row = rows[i];
			List<RecipientRect> rowRects = row.rects;
			int n = rowRects.size();
			for (int j = 0; j < n; j++) {
				RecipientRect rect = rowRects.get(j);
				RecipientRect lastRect = (j == 0) ? null : rowRects.get(j - 1);
				RecipientRect nextRect = (j == n - 1) ? null : rowRects.get(j + 1);
				RecipientRect lastLayoutRect = layoutRects.isEmpty() ? 
						null : layoutRects.get(layoutRects.size() - 1);
				if (lastRect == null) {
					RecipientRect viewRect = new RecipientRect();
					viewRect.blockType = rect.blockType;
					layoutRects.add(viewRect);
					viewRect.left = 0;
					viewRect.top = (i == 0) ? 0 : lastLayoutRect.bottom;
					// Half the item spacing splits the gap between neighbouring chips evenly
					// between the two areas.
					viewRect.right = (nextRect == null) ? width : rect.right + itemSpacing / 2;
					viewRect.bottom = (i == rowCount - 1) ? height : row.bottom + lineSpacing / 2;
				} else if (lastRect.blockType.equals(rect.blockType)) {
					lastLayoutRect.right = (nextRect == null) ? width : rect.right + itemSpacing / 2;
				} else {
					RecipientRect viewRect = new RecipientRect();
					viewRect.blockType = rect.blockType;
					layoutRects.add(viewRect);
					viewRect.left = lastLayoutRect.right;
					viewRect.top = lastLayoutRect.top;
					viewRect.right = (nextRect == null) ? width : rect.right + itemSpacing / 2;
					viewRect.bottom = lastLayoutRect.bottom;
				}
			}
		}
	}
	
	private void placeRectsInRows(List<RecipientRect> rects) {
		for (RecipientRect rect : rects) {
			placeRectInRow(rect);
		}
	}
	
	/**
	 * Requires that registerRowTop has already seen this rect's top, because indexOf on the boxed
	 * value is how the row is found. The row bottom keeps the tallest rect in the row.
	 */
	private void placeRectInRow(RecipientRect rect) {
		int index = rowTops.indexOf(Integer.valueOf(rect.top));
		RecipientRow row = rows[index];
		if (row == null) {
			row = new RecipientRow();
			rows[index] = row;
		}
		row.bottom = Math.max(row.bottom, rect.bottom);
		row.addRect(rect);
	}
	
	private void registerRowTops(List<RecipientRect> rects) {
		for (RecipientRect rect : rects) {
			registerRowTop(rect);
		}
	}
	
	/**
	 * The list holds boxed Integers, and contains and indexOf compare them by value, so duplicates
	 * are avoided even across separate Integer instances.
	 */
	private void registerRowTop(RecipientRect rect) {
		if (!rowTops.contains(rect.top)) {
			rowTops.add(Integer.valueOf(rect.top));
		}
	}
	
	/**
	 * Places a label and its placeholder as one unit of at most a third of the content width.
	 * Example: width 960 with no insets gives 320; a 60-pixel label leaves 320 - 60 - pairSpacing
	 * for the placeholder. A throwaway chip with sample text is measured only to copy a chip's
	 * height onto the placeholder. The pair wraps to a new row whenever less than that third is
	 * left on the current row.
	 */
	private void measureRecipientPair(TextView mainView, TextView hintView,
			MeasureState state, int width, RecipientBlockType type) {
		int maxWidth = (width - contentLeft - contentRight) / 3;
		mainView.measure(MeasureSpec.makeMeasureSpec(maxWidth, MeasureSpec.AT_MOST), 
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		int mainWidth = mainView.getMeasuredWidth();
		int mainHeight = mainView.getMeasuredHeight();
		
		TextView sampleView = createAddressView(type);
		sampleView.setText("sample text");
		sampleView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), 
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));

		hintView.measure(MeasureSpec.makeMeasureSpec(
				maxWidth - mainWidth - pairSpacing, MeasureSpec.EXACTLY), 
				MeasureSpec.makeMeasureSpec(sampleView.getMeasuredHeight(), MeasureSpec.EXACTLY));
		int viewWidth = hintView.getMeasuredWidth();
		int viewHeight = hintView.getMeasuredHeight();
		
		int availableWidth = width - state.cursorX - contentRight;
		if (maxWidth <= availableWidth) {
			state.rowHeight = Math.max(state.rowHeight, Math.max(mainHeight, viewHeight));
		} else {
			state.cursorX = contentLeft;
			state.cursorY = state.cursorY + state.rowHeight + lineSpacing;
			state.rowHeight = Math.max(mainHeight, viewHeight);
		}
		
		RecipientRect mainRect = new RecipientRect();
		mainRect.blockType = type;
		mainRect.left = state.cursorX;
		mainRect.top = state.cursorY;
		mainRect.right = mainRect.left + mainWidth;
		mainRect.bottom = mainRect.top + mainHeight;
		state.cursorX = mainRect.right + pairSpacing;
		setBlockViewRect(mainRect, type);
		
		RecipientRect viewRect = new RecipientRect();
		viewRect.blockType = type;
		viewRect.left = state.cursorX;
		viewRect.top = state.cursorY;
		viewRect.right = viewRect.left + viewWidth;
		viewRect.bottom = viewRect.top + viewHeight;
		// No trailing spacing is added after a placeholder, because a block with a placeholder has
		// nothing after it but the next block.
		state.cursorX = viewRect.right;
		setBlockHintRect(viewRect, type);
	}
	
	/**
	 * Keeps the label and the block's first chip on one row. The chip may use at most the content
	 * width left after the label and an item spacing, and the two wrap together when their sum
	 * does not fit in the remaining width. After the chip the cursor advances by blockEndSpacing
	 * if it is the only chip, otherwise by itemSpacing before the next chip.
	 */
	private void measureLastRecipientPair(TextView mainView, TextView hintView, boolean onlyRecipient,
			MeasureState state, int width, RecipientBlockType type) {
		int maxWidth = width - contentLeft - contentRight;
		mainView.measure(MeasureSpec.makeMeasureSpec(maxWidth, MeasureSpec.AT_MOST), 
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		int mainWidth = mainView.getMeasuredWidth();
		int mainHeight = mainView.getMeasuredHeight();
		
		hintView.measure(MeasureSpec.makeMeasureSpec(maxWidth - mainWidth - itemSpacing, MeasureSpec.AT_MOST), 
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		int viewWidth = hintView.getMeasuredWidth();
		int viewHeight = hintView.getMeasuredHeight();
		
		int availableWidth = width - state.cursorX - contentRight;
		if (mainWidth + itemSpacing + viewWidth <= availableWidth) {
			state.rowHeight = Math.max(state.rowHeight, Math.max(mainHeight, viewHeight));
		} else {
			state.cursorX = contentLeft;
			state.cursorY = state.cursorY + state.rowHeight + lineSpacing;
			state.rowHeight = Math.max(mainHeight, viewHeight);
		}
		
		RecipientRect mainRect = new RecipientRect();
		mainRect.blockType = type;
		mainRect.left = state.cursorX;
		mainRect.top = state.cursorY;
		mainRect.right = mainRect.left + mainWidth;
		mainRect.bottom = mainRect.top + mainHeight;
		state.cursorX = mainRect.right + pairSpacing;
		setBlockViewRect(mainRect, type);
		
		RecipientRect viewRect = new RecipientRect();
		viewRect.blockType = type;
		viewRect.left = state.cursorX;
		viewRect.top = state.cursorY;
		viewRect.right = viewRect.left + viewWidth;
		viewRect.bottom = viewRect.top + viewHeight;
		state.cursorX = viewRect.right + (onlyRecipient ? blockEndSpacing :  itemSpacing);
		addBlockEntryRect(viewRect, type);
	}
	
	/**
	 * Each chip may be as wide as the full content width. A chip that does not fit the remaining
	 * width starts a new row at the left inset, below the current row by the row height plus
	 * lineSpacing. Example: width 720, no right inset, cursorX 600 and a chip 150 wide leave 120
	 * available, so the chip wraps.
	 */
	private void measureRecipientViews(List<TextView> views,
			MeasureState state, int width, RecipientBlockType type) {
		int maxWidth = width - contentLeft - contentRight;
		int n = views.size();
		for (int i = 0; i < n; i++) {
			TextView view = views.get(i);
			view.measure(MeasureSpec.makeMeasureSpec(maxWidth, MeasureSpec.AT_MOST), 
					MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			int viewWidth = view.getMeasuredWidth();
			int viewHeight = view.getMeasuredHeight();
			int availableWidth = width - state.cursorX - contentRight;
			if (viewWidth <= availableWidth) {
				state.rowHeight = Math.max(state.rowHeight, viewHeight);
			} else {
				state.cursorX = contentLeft;
				state.cursorY = state.cursorY + state.rowHeight + lineSpacing;
				state.rowHeight = viewHeight;
			}
			RecipientRect rect = new RecipientRect();
			rect.blockType = type;
			rect.left = state.cursorX;
			rect.top = state.cursorY;
			rect.right = rect.left + viewWidth;
			rect.bottom = rect.top + viewHeight;
			// Chips after the first are separated by itemSpacing, and the last one in the block is
			// followed by blockEndSpacing.
			state.cursorX = rect.right + ((i == n - 1) ? blockEndSpacing :  itemSpacing);
			addBlockEntryRect(rect, type);
		}
	}
	
	private void setBlockViewRect(RecipientRect rect, RecipientBlockType type) {
		if (RecipientBlockType.TO_BLOCK.equals(type)) {
			toViewRect = rect;
		} else if (RecipientBlockType.CC_BLOCK.equals(type)) {
			ccViewRect = rect;
		} else if (RecipientBlockType.BCC_BLOCK.equals(type)) {
			bccViewRect = rect;
		} else {
			throw new IllegalArgumentException("Not a valid BlockType.");
		}
	}
	
	private void setBlockHintRect(RecipientRect rect, RecipientBlockType type) {
		if (RecipientBlockType.TO_BLOCK.equals(type)) {
			toHintRect = rect;
		} else if (RecipientBlockType.CC_BLOCK.equals(type)) {
			ccHintRect = rect;
		} else if (RecipientBlockType.BCC_BLOCK.equals(type)) {
			bccHintRect = rect;
		} else {
			throw new IllegalArgumentException("Not a valid BlockType.");
		}
	}
	
	private void addBlockEntryRect(RecipientRect rect, RecipientBlockType type) {
		if (RecipientBlockType.TO_BLOCK.equals(type)) {
			toEntryRects.add(rect);
		} else if (RecipientBlockType.CC_BLOCK.equals(type)) {
			ccEntryRects.add(rect);
		} else if (RecipientBlockType.BCC_BLOCK.equals(type)) {
			bccEntryRects.add(rect);
		} else {
			throw new IllegalArgumentException("Not a valid BlockType.");
		}
	}
	
	/**
	 * Relies on the rects from the last onMeasure. Chip i is placed at entry rect i, and the two
	 * lists line up because measuring walks the chips in the same order.
	 */
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		if (toView != null) {
			toView.layout(toViewRect.left, toViewRect.top, toViewRect.right, toViewRect.bottom);
			if (toHintView != null) {
				toHintView.layout(toHintRect.left, toHintRect.top, toHintRect.right, toHintRect.bottom);
			} else {
				int n = toViews.size();
				TextView view = null;
				RecipientRect rect = null;
				for (int i = 0; i < n; i++) {
					rect = toEntryRects.get(i);
					view = toViews.get(i);
					view.layout(rect.left, rect.top, rect.right, rect.bottom);
				}
			}
		}
		if (ccView != null) {
			ccView.layout(ccViewRect.left, ccViewRect.top, ccViewRect.right, ccViewRect.bottom);
			if (ccHintView != null) {
				ccHintView.layout(ccHintRect.left, ccHintRect.top, ccHintRect.right, ccHintRect.bottom);
			} else {
				int n = ccViews.size();
				TextView view = null;
				RecipientRect rect = null;
				for (int i = 0; i < n; i++) {
					rect = ccEntryRects.get(i);
					view = ccViews.get(i);
					view.layout(rect.left, rect.top, rect.right, rect.bottom);
				}
			}
		}
		if (bccView != null) {
			bccView.layout(bccViewRect.left, bccViewRect.top, bccViewRect.right, bccViewRect.bottom);
			if (bccHintView != null) {
				bccHintView.layout(bccHintRect.left, bccHintRect.top, bccHintRect.right, bccHintRect.bottom);
			} else {
				int n = bccViews.size();
				TextView view = null;
				RecipientRect rect = null;
				for (int i = 0; i < n; i++) {
					rect = bccEntryRects.get(i);
					view = bccViews.get(i);
					view.layout(rect.left, rect.top, rect.right, rect.bottom);
				}
			}
		}
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getAction();
		RecipientBlockType blockType = findBlockAt((int) (event.getX() + 0.5f), 
				(int) (event.getY() + 0.5f));
		switch (action) {
    	case MotionEvent.ACTION_DOWN:
    		pressedBlock = blockType;
    		touchMoved = false;
    		break;
    	case MotionEvent.ACTION_UP:
    		if (!touchMoved) {
	    		if (blockType == null || pressedBlock == null || !pressedBlock.equals(blockType)) {
	    			break;
	    		}
	    		if (blockType.equals(RecipientBlockType.TO_BLOCK)) {
	    			if (toClickListener != null) {
	    				toClickListener.onClick(this);
	    			}
	    		} else if (blockType.equals(RecipientBlockType.CC_BLOCK)) {
	    			if (ccClickListener != null) {
	    				ccClickListener.onClick(this);
	    			}
	    		} else if (blockType.equals(RecipientBlockType.BCC_BLOCK)) {
	    			if (bccClickListener != null) {
	    				bccClickListener.onClick(this);
	    			}
	    		}
    		}
    		break;
    	default:
    		// Any other action, such as a move or a cancel, over no block or over a different
    		// block marks the gesture as moved, and this cannot be undone until the next press.
    		if (blockType == null || pressedBlock == null || !blockType.equals(pressedBlock)) {
    			touchMoved = true;
    		}
		}
		
		return true;
	}
	
	/**
	 * Bounds are inclusive, so on an edge shared by two areas the one earlier in layoutRects wins.
	 * A point outside all areas, or before the first measure, gives null.
	 */
	private RecipientBlockType findBlockAt(int x, int y) {
		for (RecipientRect rect : layoutRects) {
			if (x >= rect.left && x <= rect.right && y >= rect.top && y <= rect.bottom) {
				return rect.blockType;
			}
		}
		return null;
	}
	
	private void init() {
		// Being clickable makes the view take part in press handling, so the container receives
		// the whole touch gesture.
		setClickable(true);
	}

	/**
	 * Spacings are converted from density-independent units to pixels once, when the class loads,
	 * using the screen density at that time.
	 */
	private static final int itemSpacing = (int) (5 * 2 * MailUiHelper.screenDensity); // 10
	private static final int lineSpacing = (int) (4 * 2 * MailUiHelper.screenDensity); // 8
	/**
	 * pairSpacing separates a label from its placeholder or first chip, and blockEndSpacing
	 * follows the last chip of a block.
	 */
	private static final int pairSpacing = (int) (3 * MailUiHelper.screenDensity);
	private static final int blockEndSpacing = itemSpacing;
	
	/**
	 * The label view of the To block, created by the first setBlockRecipients call for To; while
	 * it is null the block is skipped in measure, layout and row building.
	 */
	private TextView toView = null;
	/**
	 * Non-null only while the To block has no accepted address; its being null means the block is
	 * laid out from toViews and toEntryRects instead.
	 */
	private TextView toHintView = null;
	/**
	 * Rows indexed like rowTops, rebuilt on every measure; each row keeps its rects and the
	 * largest bottom among them.
	 */
	RecipientRow[] rows;
	/**
	 * The block under the pointer at the last press; paired with touchMoved to decide whether a
	 * release counts as a click.
	 */
	private RecipientBlockType pressedBlock;
	private boolean touchMoved;
	
	/**
	 * The addresses that passed the filter in setBlockRecipients, in input order.
	 */
	private List<MailAddress> toRecipients = new ArrayList<MailAddress>();
	
	private int toTextColor;
	private int toHintColor;
	private Drawable toBackground;
	private int toPaddingLeft, toPaddingTop, toPaddingRight, toPaddingBottom;
	private OnClickListener toClickListener;
	List<Integer> rowTops = new ArrayList<Integer>();
    /**
     * Chip views for To; chip i is placed at toEntryRects.get(i).
     */
    private List<TextView> toViews = new ArrayList<TextView>();
	private RecipientRect toViewRect;
	private RecipientRect toHintRect;
	/**
	 * Rects of the To chips in chip order, refilled on each measure.
	 */
	private List<RecipientRect> toEntryRects = new ArrayList<RecipientRect>();
	private List<RecipientRect> toPendingRects = new ArrayList<RecipientRect>();
	private List<MailAddress> ccRecipients = new ArrayList<MailAddress>();
	private List<RecipientRect> ccEntryRects = new ArrayList<RecipientRect>();
	private List<TextView> ccViews = new ArrayList<TextView>();
	private List<MailAddress> bccRecipients = new ArrayList<MailAddress>();
	private int ccTextColor;
	private int ccHintColor;
	private Drawable ccBackground;
	private int ccPaddingLeft, ccPaddingTop, ccPaddingRight, ccPaddingBottom;
	private OnClickListener ccClickListener;
	private List<RecipientRect> bccEntryRects = new ArrayList<RecipientRect>();
	private List<TextView> bccViews = new ArrayList<TextView>();
	private int bccTextColor;
	private int bccHintColor;
	private Drawable bccBackground;
	private int bccPaddingLeft, bccPaddingTop, bccPaddingRight, bccPaddingBottom;
	private OnClickListener bccClickListener;
	
	/**
	 * mainTextSize applies to labels; hintTextSize applies to placeholders and chips.
	 */
	private float mainTextSize;
	private float hintTextSize;
	
	private RecipientRect ccViewRect;
	private RecipientRect ccHintRect;
	private List<RecipientRect> ccPendingRects = new ArrayList<RecipientRect>();
	private RecipientRect bccViewRect;
	private RecipientRect bccHintRect;
	private List<RecipientRect> bccPendingRects = new ArrayList<RecipientRect>();
	/**
	 * Touch areas in row order, used by findBlockAt; together they cover the measured width and
	 * height.
	 */
	List<RecipientRect> layoutRects = new ArrayList<RecipientRect>();
	private TextView ccHintView;
	private TextView ccView;
	private TextView bccHintView;
	private TextView bccView;
	
	/**
	 * Inner insets around the flowed content, set via setContentPadding and separate from the
	 * view's own padding.
	 */
	private int contentLeft, contentTop, contentRight, contentBottom;

}
