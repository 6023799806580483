/*
 * Draws a percentage label and either a spinning image or a two-layer ring onto a host view's
 * canvas, using colours and the spinner image taken from ThemeManager. Callers pass values through
 * setProgress, which clamps them and picks a mode. For zero it starts SpinRunnable; otherwise it
 * invalidates the view. The host calls drawProgress from its own drawing pass. SpinRunnable shares
 * the indeterminate and rotation fields, advancing rotation and re-invalidating for as long as
 * indeterminate stays true. setIndeterminate stops all drawing until the next setProgress call.
 */
package com.syvafen.mail.widget;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.View;

import app.theme.ThemeManager;
import com.syvafen.mail.R;
import com.syvafen.mail.util.MailUiHelper;

/**
 * 绘制进度条圆圈形式
 */
class CircularProgressDrawer
{
    /**
     * Lower limit for the label's line height, 13 density-independent pixels in real pixels, e.g.
     * 26 px at density 2.
     */
    private static final float minTextSize = 13f * MailUiHelper.screenDensity;

    private int backgroundColor, progressColor, textColor, coverColor;
    /**
     * Circle diameter as a fraction of view width; with the default 0.80 a 200 px wide view gets a
     * 160 px circle.
     */
    private float radiusRatio = 0.80f;

    /**
     * 进度值，-1进度值非法，不会去绘制进度条；0为不确定进度
     * 条；小于等于最大进度正常显示进度；大于最大进度显示最大进度值
     */
    private float progress = -1;

    /**
     * 最大进度，-1最大进度值非法，不会去绘制进度条；其他值>progress时，正常显示
     * 进度；=progress时，显示满进度；<progress时，progress按照100%计算显示进度 ；
     */
    private float maxProgress = -1;

    /**
     * Set by loadTheme, so it stays null until the first drawProgress that gets past the
     * early-return checks.
     */
    private Drawable indeterminateDrawable;

    /**
     * Shared with SpinRunnable: while true the runnable keeps re-posting itself, and drawProgress
     * draws the rotated image instead of the ring.
     */
    boolean indeterminate = true;

    /**
     * Spinner angle in degrees, advanced by SpinRunnable in steps of 20 and kept between 0 and
     * 359.
     */
    int rotation;

    private Paint paint;

    private SpinRunnable spinRunnable;

    /**
     * 主题是否已经加载
     */
    private boolean themeLoaded = false;
    /**
     * Theme id seen last; themeChanged compares against it and then updates it, so each change is
     * reported once.
     */
    private int lastThemeId;

    /**
     * Set by setIndeterminate and cleared by setProgress; while true drawProgress returns without
     * drawing.
     */
    private boolean stopped = false;

    /**
     * 字体大小，不需要每次都去计算
     */
    private float textSize = -1;

    /**
     * 进度文字的基准线
     */
    private float textBaseline = -1;

    CircularProgressDrawer()
    {
        lastThemeId = ThemeManager.getInstance().getThemeId();
    }

    /**
     * 设置圆圈直径占宽度的比例
     */
    void setRadiusRatio(float radiusRatio)
    {
        if (radiusRatio <= 0 || radiusRatio >= 1)
        {
            throw new IllegalArgumentException("paramter error, (radiusRatio <=0 || radiusRatio >= 1)");
        }
        this.radiusRatio = radiusRatio;
    }

    /**
     * 设置进度
     */
    void setProgress(float progressValue, float maxProgressValue, View targetView)
    {
        // A non-positive maximum is rejected, so the later division progress / maxProgress never
        // divides by zero or flips sign.
        if (maxProgressValue <= 0)
        {
            throw new IllegalArgumentException("Parameter error, (maxProgressValue <= 0)");
        }
        this.stopped = false;

        // Values are clamped into [0, max]: with max 100, -5 becomes 0 and 130 becomes 100.
        if (progressValue < 0)
        {
            progressValue = 0f;
        }

        if (progressValue > maxProgressValue)
        {
            progressValue = maxProgressValue;
        }

        // Compared before the assignment so the spinner restarts only when the value newly becomes
        // zero, not on every repeated zero.
        boolean needInvalidate = progressValue != progress;
        this.progress = progressValue;
        this.maxProgress = maxProgressValue;

        // Zero means indeterminate. The angle resets to 0 and any pending spin step is removed, so
        // two spin chains never run together. run() is then called directly to draw the first
        // frame and schedule the next one.
        if (progressValue == 0f)
        {
            indeterminate = true;
            if (needInvalidate)
            {
                rotation = 0;
                targetView.removeCallbacks(getSpinRunnable(targetView));
                getSpinRunnable(targetView).run();
            }
        }
        else
        {
            // Clearing the flag also ends the SpinRunnable chain, which re-posts itself only while
            // indeterminate is true.
            indeterminate = false;
            targetView.invalidate();
        }
    }

    /**
     * 停止绘制进度
     */
    void setIndeterminate()
    {
        this.stopped = true;
    }

    void drawProgress(Canvas canvas, int width, int height)
    {
        // Draws nothing until setProgress has supplied values (both fields start at -1), while
        // stopped, or while the view has no size.
        if (width <= 0 || height <= 0 || this.progress < 0 || this.maxProgress < 0 || this.stopped)
        {
            return;
        }

        // 载入主题
        this.loadTheme();

        if (this.paint == null)
        {
            paint = new Paint();
            paint.setAntiAlias(true);
        }

        // Centres a square circle in the view: width 200, height 300 and ratio 0.8 give circleSize
        // 160, left 20, top 70, right 180 and bottom 230.
        int circleSize = (int) (width * radiusRatio);
        int left = (width - circleSize) / 2;
        int top = (height - circleSize) / 2;
        int right = left + circleSize;
        int bottom = top + circleSize;

        indeterminateDrawable.setBounds(left, top, right, bottom);

        // Ring thickness grows with the circle and is rounded to nearest: 160 * 0.05485232 = 8.78,
        // and adding 0.5 then truncating gives 9.
        int arcThickness = (int) (circleSize * 0.05485232f + 0.5f);
        float centerX = width / 2f;
        float centerY = height / 2f;

        // 绘制覆盖颜色
        canvas.drawColor(coverColor);

        // Fraction of the ring to fill; progress 30 of 120 gives 0.25, drawn as the label 25% and
        // a 90 degree sweep.
        float percent = (progress * 1) / maxProgress;
        String text = (int) (percent * 100) + "%";

        // 绘制文字
        paint.setTextSize(this.computeTextSize(circleSize));
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(0);
        paint.setColor(textColor);
        paint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText(text, centerX, this.computeTextBaseline(centerY), paint);

        if (this.indeterminate)// 画不确定进度
        {
            // Rotates around the view centre; restore undoes the rotation so later drawing is not
            // rotated.
            canvas.save();
            canvas.rotate(rotation, centerX, centerY);
            indeterminateDrawable.draw(canvas);
            canvas.restore();
        }
        else
        {
            // 画背景
            paint.setColor(backgroundColor);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(arcThickness);
            // The oval is inset by half the stroke width because a stroke is centred on its path;
            // without the inset the ring would reach past the circle bounds.
            RectF oval =
                    new RectF(arcThickness / 2 + left, arcThickness / 2 + top, right
                            - arcThickness / 2, bottom - arcThickness / 2);
            canvas.drawArc(oval, 0, 360, false, paint);

            // 画进度
            paint.setColor(progressColor);
            // Truncated to whole degrees; starting at -90 puts the start of the arc at the top,
            // and it sweeps clockwise.
            int sweepAngle = (int) (percent * 360);
            canvas.drawArc(oval, 0 - 90, sweepAngle, false, paint);
        }
    }

    // 载入主题，只在初始化和主题变化的时候去加载主题
    private void loadTheme()
    {
        // Loads on the first draw and again whenever the global theme id changes; otherwise the
        // stored colours and image are reused.
        if (!this.themeLoaded || this.themeChanged())
        {
            ThemeManager themeManager = ThemeManager.getInstance();
            indeterminateDrawable =
                    themeManager.getDrawable(R.drawable.undetermined_progress_drawable_theme_l);
            textColor = themeManager.getColor(R.color.progress_text_color_theme_l);
            coverColor = themeManager.getColor(R.color.progress_view_cover_color_theme_l);
            progressColor = themeManager.getColor(R.color.progress_foreground_color_theme_l);
            backgroundColor = themeManager.getColor(R.color.progress_background_color_theme_l);
            themeLoaded = true;
        }

    }

    // 计算文字大小
    private float computeTextSize(int container)
    {
        // Computed on the first call and reused afterwards. The target is max(0.25316456 *
        // container, minTextSize). It measures at size 100 and scales, because font metrics grow
        // in proportion to size. If the extent is 117 at size 100 and the target is 40.5 px, the
        // size becomes 100 * 40.5 / 117 = 34.6.
        if (this.textSize < 0)
        {
            paint.setTextSize(100);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(0);
            Paint.FontMetrics fmMetrics = paint.getFontMetrics();
            textSize = 100 * (Math.max(0.25316456f * container, minTextSize)
                    / (fmMetrics.bottom - fmMetrics.top));
        }
        return this.textSize;
    }

    /**
     * 计算文字的基线
     * 
     * @param centerY 中心点Y坐标
     * @return 基线
     */
    private float computeTextBaseline(float centerY)
    {
        // Cached on the first call like the text size. top is negative and bottom positive, so
        // subtracting their mean from centerY centres the text box. For example, top -30 and
        // bottom 8 give a baseline of centerY + 11.
        if (textBaseline < 0)
        {
            Paint.FontMetrics fontMetrics = paint.getFontMetrics();
            textBaseline = centerY - (fontMetrics.top + fontMetrics.bottom) / 2f;
        }
        return this.textBaseline;
    }

    private boolean themeChanged()
    {
        boolean result = false;
        int themeId = ThemeManager.getInstance().getThemeId();
        if (themeId != lastThemeId)
        {
            lastThemeId = themeId;
            result = true;
        }
        return result;
    }

    /**
     * Creates the runnable once, bound to the view passed on that first call; later calls return
     * the same instance.
     */
    private SpinRunnable getSpinRunnable(View target)
    {
        if (this.spinRunnable == null)
        {
            this.spinRunnable = new SpinRunnable(this, target);
        }
        return this.spinRunnable;
    }
}
