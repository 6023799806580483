/*
 * Header shown above the pulled list: an animation view with a themed background, and a progress
 * image rotated through its image matrix. findViews must run before the other methods.
 * applyLoadingDrawables must run before rotateProgress, since it sets the drawable whose centre
 * becomes the rotation pivot. Pulling turns the image by up to 90 degrees; startRotation runs the
 * clockwise rotate animation, and stopRotation clears it and resets the matrix.
 */
package com.syvafen.mail.widget;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;

import app.theme.ThemeManager;

import com.syvafen.mail.R;

/**
 * 下拉刷新顶部视图的类
 */
public final class PullToRefreshHeaderView extends LinearLayout {

    private final ThemeManager theme;
    private View animationView;
    private ImageView progressImage;
    private float pivotX, pivotY;
    private final Animation rotateAnimation;
    private final Matrix rotateMatrix;
    private OnRefreshStartListener heightChangedListener;

    /**
     * 默认构造函数
     * @param context 上下文信息
     * @param attrs 属性配置集合
     */
    public PullToRefreshHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        theme = ThemeManager.getInstance();
        rotateAnimation = AnimationUtils.loadAnimation(context, R.anim.progress_clockwise_rotate);
        rotateMatrix = new Matrix();
    }

    /**
     * 加载XML布局中的组件
     */
    public void findViews() {
        animationView = findViewById(R.id.animation);
        progressImage = (ImageView) findViewById(R.id.progress);
        // With the MATRIX scale type the ImageView draws through rotateMatrix, so rotation is
        // applied by setting the image matrix again.
        progressImage.setScaleType(ImageView.ScaleType.MATRIX);
        progressImage.setImageMatrix(rotateMatrix);
    }

    /**
     * 设置加载动画view距离底部的间距
     * @param marginBottom 距离底部的间距
     */
    public void setMarginBottom(final int marginBottom) {
        // The cast expects LinearLayout params. After the bottom margin changes, the listener that
        // PullToRefreshListView.setHeaderView registers is notified.
        final LayoutParams params = (LayoutParams) animationView.getLayoutParams();
        params.setMargins(params.leftMargin, params.topMargin, params.rightMargin, marginBottom);
        if (heightChangedListener != null) {
            heightChangedListener.onRefreshStart();
        }
    }

    /**
     * 应用加载视图的相关资源
     */
    public void applyLoadingDrawables(final int accountId) {
        setProgressImageDrawable(theme.getDrawable(R.drawable.ic_pull_to_refresh_loading_progress_theme_l));
        animationView.setBackgroundDrawable(theme.getDrawable(R.drawable.ic_pull_to_refresh_loading_theme_l));
    }

    private void setProgressImageDrawable(final Drawable drawable) {
        progressImage.setImageDrawable(drawable);
        // The pivot is the drawable's centre rounded to whole pixels; for example, a 45 px width
        // gives 22.5, which rounds to 23.
        pivotX = Math.round(drawable.getIntrinsicWidth() / 2f);
        pivotY = Math.round(drawable.getIntrinsicHeight() / 2f);
    }
    
    /**
     * 按下拉进度将图像旋转相应的角度
     * @param percentage 下拉的进度比例
     */
    public void rotateProgress(final float percentage) {
        // Percentage 1 gives 90 degrees and 0.5 gives 45 degrees about the stored pivot.
        rotateMatrix.setRotate(90f * percentage, pivotX, pivotY);
        progressImage.setImageMatrix(rotateMatrix);
    }
    
    /**
     * 开始顺时针旋转图像
     */
    public void startRotation() {
        progressImage.startAnimation(rotateAnimation);
    }
    
    /**
     * 停止顺时针旋转图像并重置变换
     */
    public void stopRotation() {
        progressImage.clearAnimation();
        // Resetting to identity undoes the pull rotation, so the next pull starts unrotated.
        rotateMatrix.reset();
        progressImage.setImageMatrix(rotateMatrix);
    }

    /**
     * 设置高度改变监听
     * @param listListener 高度监听器
     */
    public void setOnHeightChangedListener(final OnRefreshStartListener listListener) {
        heightChangedListener = listListener;
    }
}
