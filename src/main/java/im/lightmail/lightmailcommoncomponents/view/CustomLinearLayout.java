/*
 * Takes every touch away from its children: interception always returns true, so this layout's
 * onTouchEvent sees whole gestures. While touchable, it sets the first child's pressed state by
 * hand and forwards events to a CustomGestureDetector; otherwise events are still consumed but
 * ignored.
 */
package im.lightmail.lightmailcommoncomponents.view;

import android.content.Context;
import android.support.v4.view.MotionEventCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

public class CustomLinearLayout extends LinearLayout{
	private CustomGestureDetector gestureHelper = null;
	private boolean touchable = true;
	
	public CustomLinearLayout(Context context) {
		super(context);
		gestureHelper = new CustomGestureDetector(context, touchListener);
	}
	
	public CustomLinearLayout(Context context, AttributeSet attrs){
		super(context, attrs);
		gestureHelper = new CustomGestureDetector(context, touchListener);
	}
	
	public boolean onInterceptTouchEvent(MotionEvent event) {
		return true;
	}


	public void setTouchable(boolean touchable){
		this.touchable = touchable;
	}
	
	/**
	 * Field initializers run after the superclass constructor and before each constructor body, so
	 * this listener already exists when the constructors pass it to CustomGestureDetector,
	 * although it is declared below them.
	 */
	private GestureListener touchListener = new LayoutClickGestureListener(this);
	public boolean onTouchEvent(MotionEvent event){
		if(touchable){
			final int action = MotionEventCompat.getActionMasked(event);
			if(action == MotionEvent.ACTION_DOWN) {
				if(getChildCount()>0)
					getChildAt(0).setPressed(true);
			} else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
				if(getChildCount()>0)
					getChildAt(0).setPressed(false);
			}
			
			if (gestureHelper != null) {
				gestureHelper.onTouchEvent(event);
			}
		}
		return true;
	}
	
}
