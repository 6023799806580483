/*
 * Draws a circular progress indicator. First a filled outer disc, then a pie wedge in the ring
 * colour that starts at the top and sweeps clockwise in proportion to progressValue/maxValue. Next
 * a smaller inner disc covers the wedge's centre, so only a band ringWidth wide stays visible, and
 * finally an optional bitmap is drawn centred on top. onMeasure forces a square size. Only
 * setCurrProgressValue calls invalidate; the other setters take effect at the next draw.
 */
package com.syvafen.mail.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

/**
 * 圆形进度圈
 */

public class ProgressRing extends View {

	private static final int defaultInnerColor = Color.parseColor("#2692dd"); // 内部颜色
	private static final int defaultOuterColor = Color.parseColor("#2692dd"); // 外部颜色
	private static final int defaultRingColor = Color.parseColor("#c4e1f6"); // 进度圈颜色

	private Paint paint; // 画笔
	private int progressValue; // 当前进度值
	/**
	 * Divisor for the sweep; initDefaults sets it to 100, so progressValue reads as a percentage.
	 */
	private int maxValue; // 最大进度
	private float outerRadius; // 外部半径
	private float ringWidth; // 进度圈宽度
	private int innerColor; // 内部颜色
	private int outerColor; // 外圈颜色
	private int ringColor; // 进度圈颜色
	private float centerX, centerY; // 圆心坐标
	private Drawable background; // 背景图像

	public ProgressRing(Context context) {
		super(context);
		initDefaults();// 初始化
	}

	// 参数1：上下文；参数2：属性配置
	public ProgressRing(Context context, AttributeSet attrs) {
		super(context, attrs);
		initDefaults();// 初始化
	}

	public ProgressRing(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initDefaults();// 初始化
	}

	/**
	 * 设置和读取当前进度
	 */
	public int getCurrProgressValue() {
		return progressValue;
	}

	public void setCurrProgressValue(int progress) {
		this.progressValue = progress;
		invalidate();
	}

	/**
	 * 设置进度圈大小
	 */
	public void setProgressRingRadius(float r) {
		// Stores the band width: the inner disc's radius is outerRadius minus this value, which is
		// 217.5 - 15 = 202.5 with the defaults.
		this.ringWidth = r;
	}

	/**
	 * 设置最外圈大小
	 */
	public void setOuterCircelRadius(float radius) {
		this.outerRadius = radius;
	}

	/**
	 * 设置内部颜色
	 */
	public void setInnerCircleColor(int color) {
		this.innerColor = color;
	}

	/**
	 * 设置外圈颜色
	 */
	public void setOuterCircleColor(int color) {
		this.outerColor = color;
	}

	/**
	 * 进度圈颜色
	 */
	public void setProgressRingColor(int color) {
		this.ringColor = color;
	}

	/**
	 * 设置背景图像
	 */
	@Override
	public void setBackgroundDrawable(Drawable background) {
		// Only stores the drawable, without calling super; onDraw draws it only when it is a
		// BitmapDrawable, centred at the bitmap's own pixel size.
		this.background = background;
	}

	/**
	 * 初始化
	 */
	private void initDefaults() {
		maxValue = 100;

		outerRadius = 217.5F;
		ringWidth = 15.0F;

		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		innerColor = defaultInnerColor;
		outerColor = defaultOuterColor;
		ringColor = defaultRingColor;
	}

	/**
	 * 画图形
	 * 绘制最外层----》绘制进度圈----》绘制内层
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// 基础设置：获得当前视图的宽高
		int measuredHeight = getMeasuredHeight();
		int measuredWidth = getMeasuredWidth();
		centerX = (float) measuredWidth / 2;
		centerY = (float) measuredHeight / 2;
		// 绘制最外层
		paint.setColor(outerColor);
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.FILL_AND_STROKE);
		canvas.drawCircle(centerX, centerY, outerRadius, paint);
		// 绘制进度圈
		paint.setColor(ringColor);

		RectF oval = new RectF(centerX - outerRadius, centerY - outerRadius,
				centerX + outerRadius, centerY + outerRadius); // 用于定义的圆弧的形状和大小的界限

		// The float cast avoids integer division. Example: 25 of 100 sweeps 90 degrees and 100
		// sweeps the full circle. useCenter true draws a wedge to the centre, which the inner disc
		// then covers.
		canvas.drawArc(oval, -90, 360 * ((float) progressValue / maxValue),
				true, paint);

		// 绘制内层
		paint.setColor(innerColor);
		canvas.drawCircle(centerX, centerY, outerRadius - ringWidth, paint);

		// 绘制背景
		if (background instanceof BitmapDrawable) {
			Bitmap bitmap = ((BitmapDrawable) this.background).getBitmap();
			canvas.drawBitmap(bitmap, centerX - bitmap.getWidth() / 2, centerY
					- bitmap.getHeight() / 2, null);
		}
	}

	/**
	 * 获得进度条的大小（宽和高）
	 * 重写onMeasure方法
	 */
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int measuredWidth = measureSize(widthMeasureSpec);
		int measuredHeight = measureSize(heightMeasureSpec);
		// Taking the smaller side makes the view square. Example: an exact 600 width and an
		// at-most 400 height give 400 by 400.
		int min = Math.min(measuredWidth, measuredHeight);
		setMeasuredDimension(min, min);
	}

	/**
	 * 获得相应的大小
	 */
	private int measureSize(int measureSpec) {
		int result, specMode, specSize;
		specMode = MeasureSpec.getMode(measureSpec);
		specSize = MeasureSpec.getSize(measureSpec);
		// With no limit the size is 558 px; with an upper bound, 558 or the bound, whichever is
		// smaller; otherwise the exact size given.
		switch (specMode) {
		case MeasureSpec.UNSPECIFIED: {
			result = 558;
			break;
		}

		case MeasureSpec.AT_MOST: {
			result = Math.min(558, specSize);
			break;
		}

		default: {
			result = specSize;
			break;
		}
		}
		return result;
	}
}
