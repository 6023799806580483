/*
 * Wraps a title bar whose children (left and right image buttons and a title text) come from its
 * inflated layout. Each accessor looks the child up by id on every call. applyTheme sets the
 * background and title color from the shared theme manager.
 */
package com.syvafen.mail.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.theme.ThemeManager;

import com.syvafen.mail.R;

public final class TitleBar extends RelativeLayout {

	/**
	 * Taken once per instance, when it is constructed.
	 */
	private ThemeManager themeManager = ThemeManager.getInstance();

	public TitleBar(Context context) {
		super(context);
	}

	public TitleBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TitleBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public ImageView getLeftBtn() {
		return (ImageView) findViewById(R.id.titlebar_left_btn);
	}

	public ImageView getRightBtn() {
		return (ImageView) findViewById(R.id.titlebar_right_btn);
	}

	public void setTitle(String title) {
		TextView textView = (TextView) findViewById(R.id.titlebar_title);
		textView.setText(title);
	}

	public TextView getTitleView() {
		TextView textView = (TextView) findViewById(R.id.titlebar_title);
		return textView;
	}

	/**
	 * The button is removed from layout, not just made invisible, so the other children of the
	 * RelativeLayout can take its space.
	 */
	public void hideLeftButton() {
		getLeftBtn().setVisibility(View.GONE);
	}

	public void applyTheme(int mode) {

		Drawable backgroundDrawable = themeManager
				.getDrawable(R.drawable.titlebar_background_theme_l);
		setBackgroundDrawable(backgroundDrawable);
		TextView textView = (TextView) findViewById(R.id.titlebar_title);
		textView.setTextColor(themeManager
				.getColor(R.color.titlebar_title_text_color_theme_l));
	}

}
