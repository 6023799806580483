/*
 * Displays web content that cannot be touched: onTouchEvent reports every event as unhandled, so
 * taps, scrolls and pinches never reach WebView's own handling, and canScrollHorizontally always
 * answers false, so a parent asking about sideways scrolling is told there is none.
 */
package im.lightmail.lightmailcommoncomponents.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.webkit.WebView;

/**
 * 无法滚动类型WebView控件
 */
public class NoZoomWebView extends WebView{

	public NoZoomWebView(Context context) {
		super(context);
	}
	public NoZoomWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public NoZoomWebView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public NoZoomWebView(Context context, AttributeSet attrs, int defStyle, boolean privateBrowsing) {
		super(context, attrs, defStyle, privateBrowsing);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return false;
	}

	@Override
	public boolean canScrollHorizontally(int direction) {
		return false;
	}
	
}
