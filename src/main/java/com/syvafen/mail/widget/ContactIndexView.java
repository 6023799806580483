/*
 * Draws a vertical strip of index labels and reports the label under the user's finger. setIndexes
 * stores the labels and the listener. Drawing and positioning are computed lazily by layoutEntries
 * whenever needsLayout is set, which happens on new labels, a new colour or a size change.
 * layoutEntries fills indexEntries with each label's touch band, and onTouchEvent maps the
 * finger's y to a band and calls showTip when the band changes.
 */
package com.syvafen.mail.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.syvafen.mail.R;
import com.syvafen.mail.application.LightMailApplication;

import java.util.Arrays;

/**
 * 联系人列表字母索引组件
 * 
 * 
 */
public class ContactIndexView extends View{

	private static final float itemMaxHeight;
	private static final float responseAreaPadding;
	private static final float topPadding;
	private static final float bottomPadding;

	private static final int defaultTextColor;

	static {
		// The dimensions and default colour are read once from the application's resources when
		// the class loads, so every instance shares them.
		final Resources resources = LightMailApplication.getInstance().getResources();

		itemMaxHeight = resources.getDimension(R.dimen.activity_contact_list_index_item_max_height);
		responseAreaPadding = resources.getDimension(R.dimen.activity_contact_list_index_max_response_area_plus);
		topPadding = resources.getDimension(R.dimen.activity_contact_list_index_top_padding);
		bottomPadding = resources.getDimension(R.dimen.activity_contact_list_index_bottom_padding);

		defaultTextColor = resources.getColor(R.color.fragment_contact_list_index_text_color_theme_l);
	}

	/**
	 * 字母索引被点击事件监听器
	 * */
    private IndexClickListener indexClickListener;

    private String[] indexes;
    private IndexEntry[] indexEntries;
    private Paint paint;

    private int viewWidth;
    private int viewHeight;
    private float entryHeight;
    private float entrySpacing;
    private float textBaseline;// inner coordinate system

    private int selectedIndex = -1;
    private float lastTouchY = 10000F;

    private int textColor = defaultTextColor;
    private boolean needsLayout;
    
	public ContactIndexView(Context context) {
		super(context);
	}
	
	public ContactIndexView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public ContactIndexView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public void setIndexes(String[] indexes, IndexClickListener indexClickListener) {
		// Null arguments throw, and an empty array is silently ignored. The labels are replaced,
		// and a redraw requested, only when the content differs from the current labels.
		if (indexes == null || indexClickListener == null){
			throw new IllegalArgumentException("index, onIndexClickListener cannot be null.");
		}
		if (indexes.length == 0) {
			return;
		}

		this.indexClickListener = indexClickListener;
		if (!Arrays.equals(indexes, this.indexes)) {
			this.indexes = indexes;
			needsLayout = true;
			invalidate();
		}
	}

	public void setTextColor(int color) {
		if (color != textColor) {
			textColor = color;
			needsLayout = true;
			invalidate();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		super.onTouchEvent(event);
		// indexEntries is only built by layoutEntries, which first runs in onDraw, so touches
		// before the first draw are not consumed.
		if (indexEntries == null || indexEntries.length == 0){
			return false;
		}
		if (needsLayout) {
			layoutEntries();
			needsLayout = false;
		}

		int action = event.getAction();
		float y = event.getY();
		switch (action) {
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_UP:
				// The large sentinel y makes the next touch always count as a move, so the same
				// label is reported again after the finger lifts.
				lastTouchY = 10000F;
				selectedIndex = -1;
				break;
			default:
				if (lastTouchY != y) {
					lastTouchY = y;
					int index = indexAt(y);
					// showTip fires only when the finger enters a different label; moving into a
					// gap (index -1) resets the selection without a callback.
					if (index != selectedIndex) {
						selectedIndex = index;
						if (-1 != selectedIndex){
							indexClickListener.showTip(indexes[index]);
						}
					}
				}
				break;
		}
		return true;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		needsLayout = true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (indexes == null || indexes.length == 0){
			return;
		}

		if (needsLayout) {
			layoutEntries();
			needsLayout = false;
		}

		float top = topPadding;
		int length = indexes.length;
		for (int i = 0; i < length; i++) {
			canvas.drawText(indexes[i], viewWidth / 2, top + entryHeight - textBaseline, paint);
			top += entryHeight + entrySpacing;
		}
	}

	/**
	 * 调整字母索引的位置/大小
	 * */
	private void layoutEntries() {
		viewWidth = getWidth();
		viewHeight = getHeight();
		float heightToCover = viewHeight - topPadding - bottomPadding;
		int length = indexes.length;
		// Example: with 500px to cover and itemMaxHeight 20, 10 labels use 200px, so each entry is
		// 20 high and the 300px left becomes 9 gaps of about 33.3. With 26 labels, 520 > 500, so
		// each entry is 500/26 ≈ 19.2 high with no gaps.
		if (heightToCover > itemMaxHeight * length) {
			entryHeight = itemMaxHeight;
			if (length > 1) {
				entrySpacing = (heightToCover - itemMaxHeight * length) / (length - 1);
			}
		} else {
			entryHeight = heightToCover / length;
			entrySpacing = 0;
		}

		indexEntries = new IndexEntry[length];
		// Each touch band extends past its label by half a gap at most (capped by
		// responseAreaPadding), so neighbouring bands never overlap.
		int offsetPerItem = (int) Math.min(responseAreaPadding, entrySpacing / 2);
		float y = topPadding;
		for (int i = 0; i < length; i++) {
			indexEntries[i] = new IndexEntry(y - offsetPerItem, y + entryHeight + offsetPerItem, indexes[i]);
			y += entryHeight + entrySpacing;
		}

		paint = new Paint();
		int defaultSize = 100;
		paint.setTextSize(defaultSize);
		Paint.FontMetrics fontMetrics = paint.getFontMetrics();
		// The text size is scaled from a probe size of 100 so that the font's top-to-bottom extent
		// equals entryHeight; the baseline is then raised by the font's bottom to keep descenders
		// inside the entry.
		float actualSize = defaultSize * (entryHeight / (fontMetrics.bottom - fontMetrics.top));
		paint.setTextSize(actualSize);
		Paint.FontMetrics fontMetrics1 = paint.getFontMetrics();
		textBaseline = fontMetrics1.bottom;
		paint.setColor(textColor);
		paint.setAntiAlias(true);
		paint.setTextAlign(Paint.Align.CENTER);
	}

	/**
	 * 手势点击Y坐标和字母索引Y坐标比较，判断点的的是哪个索引
	 * 
	 * @param pointY 
	 *            点击事件Y坐标
	 * @return 索引位置
	 */
	private int indexAt(float pointY) {
		int indexCount = indexEntries.length;
		for (int i = 0; i < indexCount; i++) {
			IndexEntry entry = indexEntries[i];
			// Bands are checked top to bottom, and the first band containing pointY wins.
			if (pointY >= entry.top && pointY <= entry.bottom) {
				return i;
			}
		}
		return -1;
	}


}
