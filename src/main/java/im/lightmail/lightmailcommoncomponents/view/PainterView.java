/*
 * Lets the user draw freehand strokes over a picture shown at a fitted size, then copies them onto
 * the full-size bitmap. Touches from one tracked pointer build Path objects in view coordinates: a
 * down starts a PathSegment holding the colour and width current at that moment, moves add
 * smoothed curves and an up ends the stroke. setBitmap uses the view's current width and height to
 * compute the displayed rectangle and the matrices that drawTo later uses to map strokes to bitmap
 * pixels. The whole drawing state can be handed out and restored as one object.
 */
package im.lightmail.lightmailcommoncomponents.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.RectF;
import android.support.v4.view.MotionEventCompat;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import java.util.LinkedList;
import java.util.List;

public class PainterView extends View {

	private Paint paint;
	/**
	 * Every stroke so far, in view coordinates and drawing order; while a stroke is being drawn it
	 * is the last entry.
	 */
	private List<PathSegment> strokes = new LinkedList<PathSegment>();
	private List<PathSegment> pendingStrokes = new LinkedList<PathSegment>();
	private int lastX;
	private int lastY;
	/**
	 * Id of the pointer that draws, or -1 before the first touch; other fingers are ignored unless
	 * this one lifts.
	 */
	private int activePointerId;
	private Path currentPath;
	private float strokeWidth;
	private int color;
	private float offsetX;
	private float offsetY;
	/**
	 * True while a stroke is open, from its start until the up that ends it.
	 */
	private boolean pathStarted = false;
	/**
	 * Displayed width divided by bitmap width, 1 when the bitmap is shown at its own size; drawTo
	 * divides stroke widths by it.
	 */
	private float scale = 1.0f;
	private RectF displayRect = new RectF();
	private boolean paused = false;
	/**
	 * Each matrix stays null when no shift or no resize is needed; together they turn view
	 * coordinates into bitmap coordinates.
	 */
	private Matrix translateMatrix = null;
	private Matrix scaleMatrix = null;
	
	private PaintStatusListener statusListener = null;
	
	public PainterView(Context context) {
		super(context);
		activePointerId = -1;
		lastX = 0;
		lastY = 0;
		init();
	}

	public PainterView(Context context, AttributeSet attrs) {
		super(context, attrs);
		activePointerId = -1;
		lastX = 0;
		lastY = 0;
		init();
	}

	public PainterView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		activePointerId = -1;
		lastX = 0;
		lastY = 0;
		init();
	}

	/**
	 * The paint starts with the field defaults for colour and width; setColor and setStrokeWidth
	 * supply the real values.
	 */
	private void init() {
		paint = new Paint(Paint.DITHER_FLAG);
		paint.setAntiAlias(true);
		paint.setDither(true);
		paint.setColor(color);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeJoin(Paint.Join.ROUND);
		paint.setStrokeCap(Paint.Cap.ROUND);
		paint.setStrokeWidth(strokeWidth);
		
		WindowManager wm = (WindowManager)getContext().getSystemService(Context.WINDOW_SERVICE);  
        DisplayMetrics metrics = new DisplayMetrics();  
        Display d = wm.getDefaultDisplay();
        d.getMetrics(metrics);
	}
	
	//是否有笔触
	public boolean hasStrokes() {
		// A stroke whose path holds only its starting point counts as empty, so strokes made only
		// of such paths still report false.
		if (strokes.size() > 0) {
			boolean flag = false;
			
			for (PathSegment item : strokes) {
				if (!item.path.isEmpty()) {
					flag = true;
				}
			}
			
			if (flag) {
				return true;
			}
		}
		return false;
	}
	
	//暂停画笔
	public void pause() {
		paused = true;
	}
	
	//将内容画在目标图片上,目标图片应当与View中图片的大小一致
	public void drawTo(Bitmap bitmap) {
		if (strokes == null) {
			return;
		}
		Canvas canvas = new Canvas(bitmap);
		// Clears no paint flags and turns on antialiasing and bitmap filtering for everything
		// drawn to this canvas.
		canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG|Paint.FILTER_BITMAP_FLAG));
		// Each path is copied so the stored strokes keep view coordinates; the copy is shifted by
		// the negative offset, then scaled. With a 2000x1000 bitmap shown as 1000x500 at offset
		// (0,150), view point (400,350) becomes (400,200) and then (800,400).
		for (PathSegment item : strokes) {
			paint.setColor(item.color);
			// Dividing by scale keeps widths in proportion: at scale 0.5 a 10 pixel stroke is
			// drawn 20 pixels wide on the bitmap.
			paint.setStrokeWidth(item.distance / scale);
			Path path = new Path(item.path);
			if (translateMatrix != null) {
				path.transform(translateMatrix);
			}
			if (scaleMatrix != null) {
				path.transform(scaleMatrix);
			}
			canvas.drawPath(path, paint);
		}
	}
	
	//继续画笔
	public void resume() {
		paused = false;
	}
	
	//设置画笔粗细
	public void setStrokeWidth(int width) {
		strokeWidth = width;
		paint.setStrokeWidth(strokeWidth);
	}
	
	//设置画笔颜色
	public void setColor(int color) {
		this.color = color;
		paint.setColor(this.color);
	}
	
	//显示背景
	public void setBitmap(Bitmap bitmap) {
		//清除之前的路径
		strokes.clear();
		// Strokes drawn for the previous picture are discarded, because their view coordinates
		// would not match the new layout.
		pendingStrokes.clear();
		//获取图片宽高
		int bitWidth = bitmap.getWidth();
		int bitHeight = bitmap.getHeight();
		
		//图片必须有个最小尺寸(考虑到小图)
		int minWidth = 150;
		//显示的尺寸
		int displayWidth = bitWidth;
		int displayHeight = bitHeight;
		//图片过大，需要按比例缩小
		if (bitWidth > getWidth() || bitHeight > getHeight()) {
			//按比例缩放(保证宽、高都在规定范围)
			float ratioWidth = getWidth() / (float)bitWidth;
			float ratioHeight = getHeight() / (float)bitHeight;
			// Pictures 150 pixels wide or narrower ignore the width ratio and are limited only by
			// height. For a 1000x800 view and a 2000x1000 bitmap, ratios 0.5 and 0.8 give 0.5, so
			// 1000x500 is shown.
			float ratio = (bitWidth <= minWidth) ? 1.0f : ratioWidth;
			ratio = Math.min(ratio, ratioHeight);
			
			displayHeight = (int)(bitHeight * ratio);
			displayWidth = (int)(bitWidth * ratio);
		}
		//图片小于View，需要按比例放大以适应View
		if (displayWidth > minWidth && (displayWidth < getWidth() || displayHeight < getHeight())) {
			//按比例缩放
			float ratioWidth = getWidth() / (float)displayWidth;
			float ratioHeight = getHeight() / (float)displayHeight;
			// Enlarging to the nearest view edge keeps the aspect ratio; in the example 1000x500
			// gets min(1.0, 1.6) = 1 and stays the same.
			float ratio = Math.min(ratioWidth, ratioHeight);
			
			// The compound assignment truncates the float product back to int.
			displayWidth *= ratio;
			displayHeight *= ratio;
		}
		
		//显示的宽高不超过范围
		if (displayWidth > getWidth()) {
			// After these clamps the displayed size never exceeds the view in either dimension.
			displayWidth = getWidth();
		}
		if (displayHeight > getHeight()) {
			displayHeight = getHeight();
		}
		
		//显示的初始偏移量(让图片中心对准View中心)
		offsetX = (getWidth() - displayWidth) / 2;
		// The offsets centre the picture using int division; the example gives (0, 150).
		offsetY = (getHeight() - displayHeight) / 2;
		
		displayRect.left = offsetX;
		displayRect.top = offsetY;
		displayRect.right = displayRect.left + displayWidth;
		displayRect.bottom = displayRect.top + displayHeight;
		
		translateMatrix = null;
		scaleMatrix = null;
		scale = 1.0f;
		// The translation undoes the centring, so the picture's top-left corner in the view maps
		// to (0,0).
		if (offsetX != 0 || offsetY != 0) {
			translateMatrix = new Matrix();
			translateMatrix.setTranslate(-offsetX, -offsetY);
		}
		
		if (displayWidth != bitmap.getWidth() || displayHeight != bitmap.getHeight()) {
			scaleMatrix = new Matrix();
			// The scale undoes the fitting: in the example sx = sy = 2000/1000 = 2 and scale =
			// 0.5. A picture shown at its own size leaves scaleMatrix null and scale 1.
			float sx = bitmap.getWidth() / (float)displayWidth;
			float sy = bitmap.getHeight() / (float)displayHeight;
			scale = displayWidth / (float)bitmap.getWidth();
			scaleMatrix.setScale(sx, sy);
		}
		
		invalidate();
	}
	
	//获取偏移量
	public Point getOffsetPoint() {
		Point offset = new Point();
		offset.x = (int)this.offsetX;
		offset.y = (int)this.offsetY;
		return offset;
	}
	
	//获取实际显示的图片的尺寸
	public Point getDisplaySize() {
		Point size = new Point();
		size.x = (int)displayRect.width();
		size.y = (int)displayRect.height();
		return size;
	}
	
	//清空画笔,将内容清空
	public void clearAll() {
		// Clearing and the listener call happen only when some stroke has drawn content, so
		// clearing an empty canvas notifies nobody.
		if (hasStrokes()) {
			strokes.clear();
			pendingStrokes.clear();
			invalidate();
			
			if (statusListener != null) {
				statusListener.onPathsCleared();
			}
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (strokes != null) {
			for (PathSegment item : strokes) {
				canvas.drawColor(0x00000000);
				// Strokes are drawn in view coordinates at their recorded widths. Afterwards the
				// paint holds the last stroke's colour and width; startStroke reads the fields,
				// not the paint, so new strokes are unaffected.
				paint.setColor(item.color);
				paint.setStrokeWidth(item.distance);
			
				canvas.drawPath(item.path, paint);
			}
		}
	}

	private void moveTo(int x, int y) {
		currentPath.moveTo(x, y);
		lastX = x;
		lastY = y;
	}
	
	private void lineToSmooth(int x, int y) {
		int dx = Math.abs(lastX - x);
		int dy = Math.abs(lastY - y);
		// Movement under 3 pixels horizontally and 5 vertically is skipped and accumulates.
		// Otherwise a quadratic curve ends at the midpoint between the last accepted point and the
		// new one, with the last point as control: last (10,10) and new (14,12) give dx 4, so the
		// curve ends at (12,11) and (14,12) becomes last.
		if ((dx >= 3) || (dy >= 5)){
			currentPath.quadTo(lastX, lastY, (lastX + x) / 2,(lastY + y) / 2);
			invalidate();
			lastX = x;
			lastY = y;
		}
	}
	
	private void finishStroke(int x, int y) {
		pathStarted = false;
		
		// For a tap with no movement the final line would have zero length, so x moves one pixel,
		// inward at the right edge, leaving a short visible mark.
		if (lastX == x && lastY == y) {
			if (x == getWidth()) {
				--x;
			} else {
				++x;
			}
		}
		
		// Joins the end of the last smoothed curve, which stops at a midpoint, to the lift point.
		currentPath.lineTo(x, y);
		invalidate();
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (paused) {
			//如果处于暂停状态，不接受触摸事件
			return false;
		}
		
		final int action = MotionEventCompat.getActionMasked(event);
		// Kept to detect whether a pointer-up handed drawing to another finger.
		final int previousPointerId = activePointerId;
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			// Each new gesture draws with its first finger.
			activePointerId = MotionEventCompat.getPointerId(event, 0);
			break;
		case MotionEvent.ACTION_POINTER_UP:
			onPointerUp(event);
			break;
		}
		
		if (activePointerId != -1) {
			final int pointerIndex = MotionEventCompat.findPointerIndex(event, activePointerId);
			if (pointerIndex != -1) {
				// Skip when the active pointer has no valid index.
				final int x = (int) MotionEventCompat.getX(event, pointerIndex);
				final int y = (int) MotionEventCompat.getY(event, pointerIndex);
				
				if (action == MotionEvent.ACTION_DOWN) {
					pathStarted = true;
					startStroke();
					moveTo(x, y);
				} else if (action == MotionEvent.ACTION_POINTER_UP && activePointerId != previousPointerId) {
					pathStarted = true;
					startStroke();
					moveTo(x, y);
				} else if (!pathStarted && action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_CANCEL) {
					pathStarted = true;
					startStroke();
					moveTo(x, y);
				} else if (action == MotionEvent.ACTION_MOVE) {
					lineToSmooth(x, y);
				} else if (action == MotionEvent.ACTION_UP) {
					finishStroke(x, y);
				}
			}
		}
		
		// Returns true even when nothing was drawn, so the view keeps receiving the rest of the
		// gesture.
		return true;
	}
	
	private void onPointerUp(MotionEvent ev) {
		// The lifted pointer's index comes from the action index; drawing passes to index 1 when
		// index 0 lifted, otherwise to index 0.
		final int pointerIndex = MotionEventCompat.getActionIndex(ev);
		final int pointerId = MotionEventCompat.getPointerId(ev, pointerIndex);
		if (pointerId == activePointerId) {
			// This was our active pointer going up. Choose a new
			// active pointer and adjust accordingly.
			final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
			activePointerId = MotionEventCompat.getPointerId(ev, newPointerIndex);
		}
	}
	
	private void startStroke() {
		// The segment copies the current colour and width, so later setColor or setStrokeWidth
		// calls affect only new strokes. It joins strokes before any point is drawn, so onDraw
		// shows it while it grows, and the listener hears of every stroke start.
		PathSegment segment = new PathSegment();
		segment.color = color;
		segment.distance = strokeWidth;
		
		currentPath = null;
		currentPath = new Path();
		
		segment.path = currentPath;
		strokes.add(segment);
		
		if (statusListener != null) {
			statusListener.onPathStarted();
		}
	}
	
	public Object getPainterForRestore() {
		// Hands out references, not copies: the lists, paint, rectangle and matrices stay shared
		// with this view. DrawState fields are paired as assigned below, strokeWidth into scale
		// and color into strokeWidth, and setPainterInfoForRestore reads them back in the same
		// pairing.
		DrawState state = new DrawState();
		state.shapes = strokes;
		state.removedShapes = pendingStrokes;
		state.scale = strokeWidth;
		state.strokeWidth = color;
		state.drawPath = currentPath;
		state.paint = paint;
		state.dirty = pathStarted;
		state.startX = offsetX;
		state.startY = offsetY;
		state.bounds = displayRect;
		state.matrix = scaleMatrix;
		state.inverseMatrix = translateMatrix;
		
		return state;
	}
	
	public void setPainterInfoForRestore(Object obj) {
		// Null or any other type of object is ignored.
		if (obj != null && obj instanceof DrawState) {
			DrawState state = (DrawState)obj;
			strokes = state.shapes;
			pendingStrokes = state.removedShapes;
			strokeWidth = state.scale;
			color = state.strokeWidth;
			currentPath = state.drawPath;
			paint = state.paint;
			pathStarted = state.dirty;
			offsetX = state.startX;
			offsetY = state.startY;
			displayRect = state.bounds;
			scaleMatrix = state.matrix;
			translateMatrix = state.inverseMatrix;
			// scale is not stored, so it is rebuilt from the matrix: setBitmap puts bitmap width
			// over displayed width on the x axis, so an x scale of 2 gives 0.5, and no matrix
			// gives 1.
			scale = 1.0f;
			if (scaleMatrix != null) {
				float[] values = new float[9];
				scaleMatrix.getValues(values);
				scale = 1.0f / values[Matrix.MSCALE_X];
			}
			
			invalidate();
		}
	}
	
	//获取监听器
	public PaintStatusListener getPaintPathStatusListenter() {
		return statusListener;
	}
	
	//设置监听器
	public void setPaintPathStatusListenter(PaintStatusListener listener) {
		this.statusListener = listener;
	}
}
