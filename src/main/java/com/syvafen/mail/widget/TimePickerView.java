/*
 * Draws a two-column wheel picker, hours 0–23 on the left and minutes 0–59 on the right, and lets
 * each column be dragged, flung and snapped on its own. Each column is a map from label to a cell
 * whose rectangle moves with the finger; after every move the cell spanning the vertical center
 * becomes the selected value. Releasing a column starts a Scroller fling, or a short scroll that
 * centers the selected cell, and posts its first step to the handler. setSelectedTime must run
 * before any gesture ends, and applyTheme before the first draw for visible colors.
 */
package com.syvafen.mail.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.FontMetrics;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Scroller;

import app.theme.ThemeManager;

import com.syvafen.mail.R;

import java.util.HashMap;
import java.util.Iterator;

public class TimePickerView extends View {

	/** Values holding TimePickerView configurations */
	private final int hoursCount = 24;
	private final int minutesCount = 60;
	/**
	 * Number of cells laid out on each side of the center cell plus one: the loops run i = 1..5,
	 * giving 5 above, 5 below and 11 in all.
	 */
	private final int extraItems = 6;
	/**
	 * Used both as the velocity unit (pixels per 1000 ms) and as the fling's upper Y bound.
	 */
	private final int flingUnits = 1000;
	/**
	 * Lower Y bound of a fling, so a fling's travel is clamped to the range -1000..1000 pixels.
	 */
	private final int minFlingLimit = -1 * flingUnits;

	/** millisecond */
	private final int scrollDuration = 300;

	/**
	 * These sizes, the item height and every rectangle built from them come from resource
	 * dimensions in init, not from the measured view size.
	 */
	private int columnWidth = 0;
	private int columnHeight = 0;
	private int halfColumnWidth = 0;
	private int halfColumnHeight = 0;

	private int itemHeight = 150;
	private int minFlingVelocity;
	private int maxFlingVelocity;

	/** Reference color properties' colors */
	private int backgroundColor;
	private int selectedBackgroundColor;
	private int middleDividerColor;
	private int selectedDividerColor;
	private int defaultTextColor;
	private int selectedTextColor;

	/** Reference for dimen properties.*/
	private float middleDividerWidth;
	private float selectedDividerWidth;
	private float defaultTextSize;
	private float numberTextSize;
	private float upTextSize;

	/** Selected time */
	private int selectedHour;
	private int selectedMinute;

	private PointF minuteLabelPos;
	private PointF hourLabelPos;
	private String hourLabel;
	private String minuteLabel;

	Scroller hourScroller;
	Scroller minuteScroller;

	private VelocityTracker hourVelocityTracker;
	private VelocityTracker minuteVelocityTracker;

	/** Messages with what 1 animate the hour column, with what 2 the minute column */
	TimePickerHandler handler = new TimePickerHandler(this,
			Looper.getMainLooper());

	private RectF hourColumnRect;
	private RectF minuteColumnRect;
	private RectF hourSelectedRect;
	private RectF minuteSelectedRect;
	private RectF selectionRect;

	private HashMap<Integer, TimeCellDrawable> hourItems;
	private HashMap<Integer, TimeCellDrawable> minuteItems;

	private int hourPointerIndex = 0;
	private int minutePointerIndex = 0;
	private float hourTouchY;
	private float minuteTouchY;
	private float hourTouchDelta;
	private float minuteTouchDelta;
	/**
	 * Scroller Y already delivered for the current scroll or fling, so each posted message carries
	 * only the increment since the last step.
	 */
	float hourPrevOffset;
	float minutePrevOffset;
	boolean minuteFlinging;
	boolean hourFlinging;

	/** The ratio of unselected text size */
	private final float unselectedTextRatio = 0.8f;

	/** The growth of selected text size */
	private final float selectedTextGrowth = 0.19999999f;

	private Paint paint;

	private int centerY;

	public TimePickerView(Context context) {
		super(context);
		init();
	}

	public TimePickerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public TimePickerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		hourScroller = new Scroller(getContext());
		minuteScroller = new Scroller(getContext());

		ViewConfiguration vc = ViewConfiguration.get(getContext());
		minFlingVelocity = vc.getScaledMinimumFlingVelocity();
		maxFlingVelocity = vc.getScaledMaximumFlingVelocity();

		hourVelocityTracker = VelocityTracker.obtain();
		minuteVelocityTracker = VelocityTracker.obtain();

		hourLabel = getResources().getString(R.string.settings_hour);
		minuteLabel = getResources().getString(R.string.settings_minute);
		numberTextSize = getResources().getDimension(
				R.dimen.dialog_time_pick_num_textsize);
		// Unselected numbers are drawn at 0.8 of the number size; for example a 50 px number size
		// gives 40 px.
		defaultTextSize = numberTextSize * unselectedTextRatio;

		upTextSize = getResources().getDimension(
				R.dimen.dialog_time_pick_up_text_textsize);
		columnWidth = (int) getResources().getDimension(
				R.dimen.dialog_time_pick_width);
		columnHeight = (int) getResources().getDimension(
				R.dimen.dialog_time_pick_height);
		itemHeight = (int) getResources().getDimension(
				R.dimen.dialog_time_pick_item_height);
		middleDividerWidth = (int) getResources().getDimension(
				R.dimen.dialog_time_pick_middle_divider_width);
		selectedDividerWidth = (int) getResources().getDimension(
				R.dimen.dialog_time_pick_item_selected_divider_width);

		halfColumnWidth = columnWidth / 2;
		halfColumnHeight = columnHeight / 2;

		this.paint = new Paint();
		this.paint.setAntiAlias(true);

		this.paint.setTextSize(defaultTextSize);

		hourItems = new HashMap<Integer, TimeCellDrawable>();
		minuteItems = new HashMap<Integer, TimeCellDrawable>();

		// Integer division; a 601 px column gives centerY 300.
		centerY = columnHeight / 2;

		hourColumnRect = new RectF(0, 0, columnWidth / 2, columnHeight);
		minuteColumnRect = new RectF(columnWidth / 2, 0, columnWidth, columnHeight);

		// Selection bands are one item high and centered on centerY, one per column half, plus
		// selectionRect spanning both halves.
		hourSelectedRect = new RectF(0, centerY - itemHeight / 2,
				columnWidth / 2, centerY + itemHeight / 2);
		minuteSelectedRect = new RectF(columnWidth / 2, centerY - itemHeight
				/ 2, columnWidth, centerY + itemHeight / 2);

		selectionRect = new RectF(0, centerY - itemHeight / 2, columnWidth,
				centerY + itemHeight / 2);

	}

	public void applyTheme() {
		// Until this runs, all six colors are 0, which draws fully transparent.
		ThemeManager themeManager = ThemeManager.getInstance();
		backgroundColor = themeManager
				.getColor(R.color.dialog_time_pick_bg_color_theme_l);
		selectedBackgroundColor = themeManager
				.getColor(R.color.dialog_time_pick_item_selected_bg_color_theme_l);
		middleDividerColor = themeManager
				.getColor(R.color.dialog_time_pick_middle_divider_color_theme_l);
		selectedDividerColor = themeManager
				.getColor(R.color.dialog_time_pick_item_selected_divider_color_theme_l);
		defaultTextColor = themeManager
				.getColor(R.color.dialog_time_pick_item_default_text_color_theme_l);
		selectedTextColor = themeManager
				.getColor(R.color.dialog_time_pick_item_selected_text_color_theme_l);

	}

	/**
	 * Builds both cell maps around the given values. The snap methods look up the selected cell in
	 * these maps, so a gesture that ends before this call finds no cell.
	 */
	public void setSelectedTime(int hour, int minute) {
		selectedHour = hour;
		selectedMinute = minute;
		populateColumn(minute, minutesCount, halfColumnWidth, minuteItems);
		populateColumn(hour, hoursCount, 0, hourItems);
	}

	/**
	 * @param current
	 *            current selected item and center item
	 * @param base
	 *            item count
	 * @param offsetX
	 *            column start x position
	 * @param columns
	 *            drawable map container
	 */
	private void populateColumn(int current, int base, float offsetX,
			HashMap<Integer, TimeCellDrawable> columns) {
		// Both operands are ints, so the center cell's top is floored before being stored as a
		// float.
		float top = (columnHeight - itemHeight) / 2;
		float width = columnWidth / 2;
		RectF centerCell = new RectF();
		centerCell.left = offsetX;
		centerCell.top = top;
		centerCell.right = centerCell.left + width;
		centerCell.bottom = centerCell.top + itemHeight;

		// Adding base before the modulo maps -1 to base - 1; values 0..base-1 stay unchanged.
		int centerLabel = (current + base) % base;
		TimeCellDrawable minuteDrawable = new TimeCellDrawable(this, centerCell,
				centerLabel);
		columns.put(centerLabel, minuteDrawable);

		// Places neighbours alternately below and above. For current 0 and base 24, labels 1..5 go
		// below and 23..19 above; base is at least 11, so no label is written twice.
		for (int i = 1; i < extraItems; i++) {
			RectF cell = new RectF();
			cell.left = offsetX;
			cell.top = top + itemHeight * i;
			cell.right = cell.left + width;
			cell.bottom = cell.top + itemHeight;

			int label = (current + i + base) % base;
			TimeCellDrawable drawable = new TimeCellDrawable(this, cell, label);
			columns.put(label, drawable);

			cell = new RectF();
			cell.left = offsetX;
			cell.top = top - itemHeight * i;
			cell.right = cell.left + width;
			cell.bottom = cell.top + itemHeight;

			label = (-1 * i + base + current) % base;

			drawable = new TimeCellDrawable(this, cell, label);
			columns.put(label, drawable);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Every event goes to both columns; each handler tracks only the pointer it finds inside
		// its own half, so two fingers can move the columns independently. Returning true keeps
		// the following events of the gesture coming.
		handleHourTouch(event);
		handleMinuteTouch(event);
		return true;
	}

	private void handleHourTouch(MotionEvent event) {
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_POINTER_DOWN:
			// Grabbing the column stops any running fling or snap and drops its pending animation
			// messages, so the finger takes over from the current position.
			hourPointerIndex = findPointerIndex(event, hourColumnRect);
			if (hourPointerIndex >= 0) {
				hourVelocityTracker.addMovement(event);
				hourTouchY = event.getY(hourPointerIndex);
				hourScroller.forceFinished(true);
				handler.removeMessages(1);
				hourFlinging = false;
			}
			break;
		case MotionEvent.ACTION_MOVE:
			hourPointerIndex = findPointerIndex(event,hourColumnRect);
			// With no pointer left in the column, a stationary column is re-centered; a running
			// fling is left to finish.
			if (hourPointerIndex < 0) {
				if (hourScroller.isFinished()) {
					snapHourToCenter();
				}
				break;
			}
			hourVelocityTracker.addMovement(event);
			// The delta is measured from the previous event, not from the down position, so each
			// move shifts the cells only by the new distance.
			hourTouchDelta = event.getY(hourPointerIndex) - hourTouchY;
			hourTouchY = event.getY(hourPointerIndex);
			scrollHours(hourTouchDelta);
			invalidate();
			break;
		case MotionEvent.ACTION_POINTER_UP:
			// Index of the pointer being lifted. The Y of a remaining pointer becomes the
			// reference: with two pointers the other one, with more the first pointer unless it is
			// the one lifted, in which case the second.
			int pointerIndex = (event.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK) >>> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
			int pointerCount = event.getPointerCount();
			if (pointerCount == 2) {
				hourTouchY = (int) event.getY(1 - pointerIndex);
			} else if (pointerCount > 2) {
				hourTouchY = (int) event.getY((pointerIndex != 0) ? 0 : 1);
			}
			hourPointerIndex = findPointerIndex(event, hourColumnRect);
			if (hourPointerIndex >= 0) {
				// Only a lift that happens inside the hour column ends the hour gesture with a
				// fling or a snap.
				if (hourColumnRect.contains(event.getX(pointerIndex), event.getY(pointerIndex))) {
					hourVelocityTracker.addMovement(event);
					boolean flinged = startHourFling(hourPointerIndex);
					if(!flinged) {
						snapHourToCenter();
					}
				}
			}
			break;
		case MotionEvent.ACTION_UP:
			hourPointerIndex = findPointerIndex(event, hourColumnRect);
			if (hourPointerIndex >= 0) {
				hourVelocityTracker.addMovement(event);
				boolean flinged = startHourFling(hourPointerIndex);
				if(!flinged) {
					snapHourToCenter();
				}
			}
			break;
		}
		
	}

	/**
	 * Scrolls by the distance from the selected cell's center to centerY over 300 ms; for example
	 * a cell centered at 340 with centerY 300 scrolls -40. The first step is computed and posted
	 * at once as message 1.
	 */
	final void snapHourToCenter() {		
		this.hourPrevOffset = 0;
		TimeCellDrawable center = hourItems.get(selectedHour);
		hourScroller.startScroll(0, 0, 0, (int)(-center.getCenterY()+centerY), scrollDuration);		
		hourScroller.computeScrollOffset();
		Message msg = Message.obtain();
		msg.what = 1;
		msg.arg1 = (int) (hourScroller.getCurrY() - hourPrevOffset);
		handler.sendMessage(msg);
		hourPrevOffset = hourScroller.getCurrY();
	}

	private boolean startHourFling(int pointerIndex) {
		boolean flinged = false;
		// Velocity is in pixels per second, capped at the platform maximum. The tracker is then
		// cleared so the next gesture starts without old samples.
		hourVelocityTracker.computeCurrentVelocity(flingUnits, maxFlingVelocity);
		float yVelocity = hourVelocityTracker.getYVelocity(pointerIndex);
		hourVelocityTracker.clear();
		// The lower bound is strict. A slower release snaps instead.
		if (Math.abs(yVelocity) > minFlingVelocity
				&& Math.abs(yVelocity) <= maxFlingVelocity) {
			hourPrevOffset = 0;
			// Flings from Y 0 with the release velocity, clamped to -1000..1000.
			hourScroller.fling(0, 0, 0, (int) yVelocity, 0, 0, minFlingLimit,
					flingUnits);			
			hourScroller.computeScrollOffset();
			Message msg = Message.obtain();
			msg.what = 1;
			msg.arg1 = (int) (hourScroller.getCurrY() - hourPrevOffset);
			handler.sendMessage(msg);
			hourPrevOffset = hourScroller.getCurrY();
			hourFlinging = true;
			flinged = true;
		}
		return flinged;
	}

	/**
	 * Returns the highest index of a pointer inside rect, or -1 if none; with pointers 0 and 2
	 * inside, the result is 2.
	 */
	private int findPointerIndex(MotionEvent event, RectF rect) {
		int pointerIndex = -1;
		int pointerCount = event.getPointerCount();
		for(int i=0; i<pointerCount; i++) {
			if(rect.contains(event.getX(i), event.getY(i)) && (pointerIndex<i)) {
				pointerIndex = i;
			}
		}
		return pointerIndex;
	}

	private void handleMinuteTouch(MotionEvent event) {
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_POINTER_DOWN:
			// Same flow as the hour handler, with message 2 and the minute scroller and tracker.
			minutePointerIndex = findPointerIndex(event, minuteColumnRect);
			if(minutePointerIndex >= 0) {
				minuteTouchY = event.getY(minutePointerIndex);
				minuteScroller.forceFinished(true);
				handler.removeMessages(2);
				minuteVelocityTracker.addMovement(event);
				minuteFlinging = false;
			}
			break;
		case MotionEvent.ACTION_POINTER_UP:
			int pointerIndex = (event.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK) >>> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
			int pointerCount = event.getPointerCount();
			if (pointerCount == 2) {
				minuteTouchY = (int) event.getY(1 - pointerIndex);
			} else if (pointerCount > 2) {
				minuteTouchY = (int) event.getY((pointerIndex != 0) ? 0 : 1);
			}
			// The lift is added to the tracker before the column check, unlike the hour handler,
			// which adds it only when the lift is inside the column.
			minuteVelocityTracker.addMovement(event);
			minutePointerIndex = findPointerIndex(event, minuteColumnRect);
			if (minutePointerIndex >=0) {
				if (minuteColumnRect.contains(event.getX(pointerIndex), event.getY(pointerIndex))) {
					boolean flinged = startMinuteFling(minutePointerIndex);
					if(!flinged) {
						snapMinuteToCenter();
					}
				}
			}
			break;
		case MotionEvent.ACTION_UP:
			minutePointerIndex = findPointerIndex(event, minuteColumnRect);
			if(minutePointerIndex >= 0){
				minuteVelocityTracker.addMovement(event);
				boolean flinged = startMinuteFling(minutePointerIndex);
				if(!flinged) {
					snapMinuteToCenter();
				}
			}
			break;
		case MotionEvent.ACTION_MOVE:
			minutePointerIndex = findPointerIndex(event, minuteColumnRect);
			if(minutePointerIndex < 0 ) {
				if (minuteScroller.isFinished()) {
					snapMinuteToCenter();
				}
				break;
			}
			minuteTouchDelta = event.getY(minutePointerIndex) - minuteTouchY;
			minuteTouchY = event.getY(minutePointerIndex);
			scrollMinutes(minuteTouchDelta);
			invalidate();
			minuteVelocityTracker.addMovement(event);
			break;
		}
		
	}

	final void snapMinuteToCenter() {		
		this.minutePrevOffset = 0;
		TimeCellDrawable center = minuteItems.get(selectedMinute);
		minuteScroller.startScroll(0, 0, 0, (int)(-center.getCenterY()+centerY), scrollDuration);
		minuteScroller.computeScrollOffset();
		Message msg = Message.obtain();
		msg.what = 2;
		msg.arg1 = (int) (minuteScroller.getCurrY() - minutePrevOffset);
		handler.sendMessage(msg);
		minutePrevOffset = minuteScroller.getCurrY();
	}

	private boolean startMinuteFling(int pointerIndex) {
		boolean flinged = false;
		minuteVelocityTracker.computeCurrentVelocity(flingUnits, maxFlingVelocity);
		float yVelocity = minuteVelocityTracker.getYVelocity(pointerIndex);
		minuteVelocityTracker.clear();
		if (Math.abs(yVelocity) > minFlingVelocity && Math.abs(yVelocity) <= maxFlingVelocity) {
			minutePrevOffset = 0;
			minuteScroller.fling(0, 0, 0, (int) yVelocity, 0, 0, minFlingLimit, flingUnits);
			minuteScroller.computeScrollOffset();
			Message msg = Message.obtain();
			msg.what = 2;
			msg.arg1 = (int) (minuteScroller.getCurrY() - minutePrevOffset);
			handler.sendMessage(msg);
			minutePrevOffset = minuteScroller.getCurrY();
			minuteFlinging = true;
			flinged = true;
		}
		return flinged;
	}

	/**
	 * Lays the cells out around the current selection first, so cells created or left stale sit
	 * next to it before the shift. It then shifts every cell, picks the new center and lays out
	 * again around it.
	 */
	void scrollMinutes(float deltaY) {
		if (deltaY != 0) {
			layoutColumn(selectedMinute, minutesCount, minuteItems);
			selectedMinute = shiftColumn(minuteItems, deltaY);
			layoutColumn(selectedMinute, minutesCount, minuteItems);
		}
	}

	void scrollHours(float deltaY) {
		if (deltaY != 0) {
			layoutColumn(selectedHour, hoursCount, hourItems);
			selectedHour = shiftColumn(hourItems, deltaY);
			layoutColumn(selectedHour, hoursCount, hourItems);
		}
	}

	/**
	 * Moves every cell by deltaY and returns the label of a cell whose span includes centerY, or
	 * -1 if none. The bounds are inclusive, so when two cells meet exactly at centerY, whichever
	 * the map iterates last wins.
	 */
	private int shiftColumn(HashMap<Integer, TimeCellDrawable> columns,
			float deltaY) {
		Iterator<Integer> it = columns.keySet().iterator();
		int selected = -1;
		while (it.hasNext()) {
			int key = it.next();
			TimeCellDrawable canvas = columns.get(key);
			if (canvas != null) {
				canvas.mDstRect.top += deltaY;
				canvas.mDstRect.bottom = canvas.mDstRect.top + itemHeight;
				if (canvas.mDstRect.bottom >= centerY
						&& canvas.mDstRect.top <= centerY) {
					selected = key;
				}
			}
		}
		return selected;

	}

	/**
	 * Creates any missing neighbour label on demand, so the map fills up to base entries as the
	 * column turns, and repositions the 10 neighbours. Cells further away keep their old
	 * rectangles.
	 */
	private void layoutColumn(final int current, int base,
			HashMap<Integer, TimeCellDrawable> columns) {
		TimeCellDrawable center = columns.get(current);

		final float top = center.mDstRect.top;
		final float left = center.mDstRect.left;
		final float width = center.mDstRect.width();
		// The center cell keeps its place; cells above and below are laid out around it
		for (int i = 1; i < extraItems; i++) {
			int label = (i + base + current) % base;
			TimeCellDrawable drawable = columns.get(label);
			if (drawable == null) {
				RectF bounds = new RectF();
				drawable = new TimeCellDrawable(this, bounds, label);
				columns.put(label, drawable);
			}
			RectF cell = drawable.mDstRect;
			cell.left = left;
			cell.top = top + itemHeight * i;
			cell.right = cell.left + width;
			cell.bottom = cell.top + itemHeight;

			label = (-1 * i + base + current) % base;
			drawable = columns.get(label);
			if (drawable == null) {
				RectF bounds = new RectF();
				drawable = new TimeCellDrawable(this, bounds, label);
				columns.put(label, drawable);
			}
			cell = drawable.mDstRect;
			cell.left = left;
			cell.top = top - itemHeight * i;
			cell.right = cell.left + width;
			cell.bottom = cell.top + itemHeight;
		}

	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// Order matters: the background and highlight band go first so the numbers and labels
		// paint over them.
		canvas.drawColor(backgroundColor);
		drawMiddleDivider(canvas, paint);
		drawSelectionHighlight(canvas, paint);
		drawColumn(hourItems, paint, canvas, hourColumnRect, hourSelectedRect,
				selectedHour);
		drawColumn(minuteItems, paint, canvas, minuteColumnRect,
				minuteSelectedRect, selectedMinute);
		drawLabels(canvas, paint);		
	}

	private void drawMiddleDivider(Canvas canvas, Paint paint) {
		paint.setColor(middleDividerColor);
		// The paint is shared by all drawing steps, so the stroke width is saved and restored
		// around the divider.
		final float strokeWidth = this.paint.getStrokeWidth();
		this.paint.setStrokeWidth(middleDividerWidth);
		canvas.drawLine(halfColumnWidth, 0, halfColumnWidth, columnHeight,
				this.paint);

		this.paint.setStrokeWidth(strokeWidth);
	}

	private void drawSelectionHighlight(Canvas canvas, Paint paint) {
		paint.setColor(selectedBackgroundColor);
		canvas.drawRect(selectionRect, paint);

		final float strokeWidth = this.paint.getStrokeWidth();
		this.paint.setStrokeWidth(selectedDividerWidth);
		paint.setColor(selectedDividerColor);

		canvas.drawLine(selectionRect.left, selectionRect.top,
				selectionRect.right, selectionRect.top, this.paint);
		canvas.drawLine(selectionRect.left, selectionRect.bottom,
				selectionRect.right, selectionRect.bottom, this.paint);

		this.paint.setStrokeWidth(strokeWidth);
	}

	private void drawLabels(Canvas canvas, Paint paint) {
		float textSize = paint.getTextSize();
		// Label positions are computed once, on the first draw, from the current paints and
		// resources.
		if (minuteLabelPos == null || hourLabelPos == null) {
			minuteLabelPos = new PointF();
			hourLabelPos = new PointF();

			float textWidth=0;
			paint.setTextSize(numberTextSize);
			float[] l = new float["00".length()];
			paint.getTextWidths("00", l);
			for(int i=0; i<l.length; i++) {
				textWidth += l[i];
			}

			FontMetrics fm = paint.getFontMetrics();
			float textHeight = fm.descent - fm.ascent;

			paint.setTextSize(upTextSize);
			FontMetrics fm2 = paint.getFontMetrics();

			// x is the column center plus half the width of "00", where a centered two-digit
			// number would end. With halfColumnWidth 200 and textWidth 60, the hour label goes at
			// 130 and the minute label at 330.
			minuteLabelPos.x = selectionRect.left 
					+ halfColumnWidth 
					+ (halfColumnWidth + textWidth) / 2;
			// The number's text box is centered in the band; subtracting the label's negative
			// ascent puts the label's top at that box's top.
			minuteLabelPos.y = selectionRect.top 
					+ (selectionRect.height() - textHeight) / 2 
					- fm2.ascent;

			hourLabelPos.x = selectionRect.left + (textWidth + halfColumnWidth) / 2;
			hourLabelPos.y = selectionRect.top + (selectionRect.height() - textHeight)/2 - fm2.ascent;
		}
		
		int color = paint.getColor();

		paint.setColor(selectedTextColor);
		paint.setTextSize(upTextSize);
		canvas.drawText(hourLabel, hourLabelPos.x, hourLabelPos.y, paint);
		canvas.drawText(minuteLabel, minuteLabelPos.x, minuteLabelPos.y, paint);

		// Restores the size and color the caller had set on the shared paint.
		paint.setTextSize(textSize);
		paint.setColor(color);
	}

	private void drawColumn(HashMap<Integer, TimeCellDrawable> columns,
			Paint paint, Canvas canvas, RectF bounds, RectF selectedBounds,
			int selectedValue) {
		Iterator<Integer> it = columns.keySet().iterator();
		while (it.hasNext()) {
			int key = it.next();
			TimeCellDrawable drawable = columns.get(key);
			if (drawable == null) {
				continue;
			}

			// Only cells intersecting the column are drawn; off-screen cells stay in the map.
			if (RectF.intersects(bounds, drawable.mDstRect)) {
				RectF other = new RectF(drawable.mDstRect);
				if (other.intersect(selectedBounds)) {
					// Cross-fade by how much of the cell overlaps the band. For p = 0.5 and a
					// default size of 40, the text is 44 px, drawn selected at alpha 127 and then
					// default at 128; at p = 1 it is about 48 px and fully selected.
					float percent = other.height() / selectedBounds.height();

					paint.setTextSize((selectedTextGrowth * percent + 1)
							* defaultTextSize);
					int alpha = (int) (percent * 255);
					paint.setColor(selectedTextColor);
					// setAlpha comes after setColor because setColor replaces the alpha.
					paint.setAlpha(alpha);
					drawable.drawLabel(paint, canvas);

					paint.setColor(defaultTextColor);
					paint.setAlpha(255 - alpha);
					drawable.drawLabel(paint, canvas);

					paint.setAlpha(255);

				} else {
					paint.setTextSize(defaultTextSize);
					paint.setColor(defaultTextColor);
					drawable.drawLabel(paint, canvas);
				}

			}

		}
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// init already obtains both trackers; they are only null here after a detach recycled
		// them.
		if (hourVelocityTracker == null) {
			hourVelocityTracker = VelocityTracker.obtain();
		}
		if (minuteVelocityTracker == null) {
			minuteVelocityTracker = VelocityTracker.obtain();
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		if (hourVelocityTracker != null) {
			hourVelocityTracker.recycle();
			hourVelocityTracker = null;
		}
		if (minuteVelocityTracker != null) {
			minuteVelocityTracker.recycle();
			minuteVelocityTracker = null;
		}
		super.onDetachedFromWindow();
	}

	public int getSelectedHour() {
		return selectedHour;
	}

	public int getSelectedMinute() {
		return selectedMinute;
	}

	public long getSelectedTime() {
		// Seconds since midnight; 7:30 gives (420 + 30) * 60 = 27000.
		return (selectedHour * 60 + selectedMinute) * 60;
	}

}
