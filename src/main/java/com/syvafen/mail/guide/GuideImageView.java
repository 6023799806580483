/*
 * ImageView that every constructor sets to stretch its image with FIT_XY to fill the view bounds,
 * ignoring the aspect ratio, with adjustViewBounds turned on.
 */
package com.syvafen.mail.guide;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/** 引导图片控件 */
public class GuideImageView extends ImageView {
    public GuideImageView(Context context) {super(context);setupStyle();}
    public GuideImageView(Context context, AttributeSet attrs) {super(context, attrs);setupStyle();}
    public GuideImageView(Context context, AttributeSet attrs, int defStyle) {super(context, attrs, defStyle);setupStyle();}
    
    private void setupStyle() {
        setAdjustViewBounds(true);
        setScaleType(ImageView.ScaleType.FIT_XY);
    }
}
