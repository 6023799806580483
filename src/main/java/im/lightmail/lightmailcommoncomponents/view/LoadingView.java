/*
 * Shows a themed waiting indicator: a frame whose background and image are resolved from theme
 * attributes through ThemeHelper, with a clockwise rotation loaded once in init and reused by
 * every show call. show and hide switch visibility and start or clear that rotation together.
 */
package im.lightmail.lightmailcommoncomponents.view;

import com.syvafen.mail.R;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;

import app.theme2.ThemeHelper;

public class LoadingView extends FrameLayout {
	
	private ImageView imageView;
	private Animation rotateAnimation;

	public LoadingView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public LoadingView(Context context) {
		super(context);
		init();
	}

	public LoadingView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	
	private void init() {
		this.setBackgroundResource(ThemeHelper.getAttrResourceId(getContext(), R.attr.fo_dialog_wait_loading_drawable, -1));
		FrameLayout.LayoutParams l = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		imageView = new ImageView(getContext());
		imageView.setLayoutParams(l);
		imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		imageView.setImageResource(ThemeHelper.getAttrResourceId(getContext(), R.attr.fo_dialog_wait_loading_circle_drawable, -1));
		
		this.addView(imageView);
		rotateAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.fo_progress_clockwise_rotate);
	}
	
	public void show() {
		this.setVisibility(View.VISIBLE);
		imageView.startAnimation(rotateAnimation);
	}
	
	/**
	 * GONE rather than INVISIBLE frees the indicator's layout space, and clearing the animation
	 * stops the rotation that show started.
	 */
	public void hide() {
		this.setVisibility(View.GONE);
		imageView.clearAnimation();
	}
}
