/*
 * WebView that shows mail content inside a list item. resetContent, which every constructor runs
 * through init, resets the view to a fixed initial height, sets zoom and JavaScript, and exposes a
 * bridge object named "Android". onTouchEvent lets a GestureDetector turn double taps into a call
 * to the page's doubleClick function with the current height. During multi-touch it stops the
 * parent from intercepting and clears the host activity's fling. When a multi-touch gesture ends,
 * it calls the page's fixWebViewHeight and ignores touches until the next down.
 */
package com.syvafen.mail.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ListView;

import com.syvafen.mail.R;
import com.syvafen.mail.activity.BaseActivity;

public final class MailContentWebView extends WebView {

    /**
     * True once the current gesture has had more than one pointer, until the first single-pointer
     * event after that.
     */
    private boolean multiTouchActive = false;
    private final WebJsBridge jsBridge = new WebJsBridge(this);
    ListView listView = null;
    View loadingView = null;
    private final GestureDetector gestureDetector;
    /**
     * True from the end of a multi-touch gesture until the next ACTION_DOWN; touch events in
     * between are consumed.
     */
    private boolean heightFixing = false;
    private final int expandedInitHeight;
    private final float fontScale;

    public MailContentWebView(Context context, AttributeSet attrs, int defStyle) {
	super(context, attrs, defStyle);
	gestureDetector = new GestureDetector(context,
		new ReferenceDoubleTapListener());
	expandedInitHeight = context
		.getResources()
		.getDimensionPixelOffset(
			R.dimen.listitem_mail_detail_expanded_content_init_height);
	DisplayMetrics metrics = context.getResources().getDisplayMetrics();
	// The ratio of scaledDensity to density reflects the user's font size setting. For example,
	// density 2.0 and scaledDensity 2.3 give 1.15.
	this.fontScale = metrics.scaledDensity / metrics.density;
	init(attrs, defStyle);
    }

    public MailContentWebView(Context context, AttributeSet attrs) {
	super(context, attrs);
	gestureDetector = new GestureDetector(context,
		new ReferenceDoubleTapListener());
	expandedInitHeight = context
		.getResources()
		.getDimensionPixelOffset(
			R.dimen.listitem_mail_detail_expanded_content_init_height);
	DisplayMetrics metrics = context.getResources().getDisplayMetrics();
	this.fontScale = metrics.scaledDensity / metrics.density;
	init(attrs, 0);
    }

    public MailContentWebView(Context context) {
	super(context);
	gestureDetector = new GestureDetector(context,
		new ReferenceDoubleTapListener());
	expandedInitHeight = context
		.getResources()
		.getDimensionPixelOffset(
			R.dimen.listitem_mail_detail_expanded_content_init_height);
	DisplayMetrics metrics = context.getResources().getDisplayMetrics();
	this.fontScale = metrics.scaledDensity / metrics.density;
	init(null, 0);
    }

    public void setListView(ListView listView) {
	this.listView = listView;
    }

    public void setLoadingView(View loadingView) {
	this.loadingView = loadingView;
    }

    @SuppressLint("SetJavaScriptEnabled")
    public void resetContent() {
	if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
	    this.clearView();
	} else {
	    this.loadUrl("about:blank");
	}

	multiTouchActive = false;

	// initial expand height
	ViewGroup.LayoutParams params = this.getLayoutParams();
	// The view may have no layout params yet, for example when it is built in code before it is
	// attached; then full-width params are created with the initial height.
	if (params == null) {
	    params = new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT,
		    expandedInitHeight);
	} else {
	    params.height = expandedInitHeight;
	}
	this.setLayoutParams(params);

	final WebSettings webViewSettings = this.getSettings();
	this.setVerticalScrollBarEnabled(false);
	this.setHorizontalScrollBarEnabled(false);
	this.setOverScrollMode(WebView.OVER_SCROLL_NEVER);
	this.setScrollContainer(false);
	this.setFadingEdgeLength(100);
	webViewSettings.setSupportZoom(true);
	webViewSettings.setBuiltInZoomControls(true);
	webViewSettings.setDisplayZoomControls(false);
	webViewSettings.setLoadsImagesAutomatically(true);
	webViewSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
	webViewSettings.setJavaScriptEnabled(true);
	webViewSettings.setLoadWithOverviewMode(true);
	webViewSettings.setUseWideViewPort(true);
	webViewSettings.setPluginState(WebSettings.PluginState.ON);
	webViewSettings.setLightTouchEnabled(true);
	webViewSettings.setDomStorageEnabled(true);
	webViewSettings.setAllowFileAccess(true);
	webViewSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
	// Images load automatically, but network images are blocked, so only images from other sources
	// appear while this setting holds.
	webViewSettings.setBlockNetworkImage(true);

	// font size
	int fontSize = Math.round(getContext().getResources().getDimension(
		R.dimen.mail_detail_webview_default_font_size)
		* this.fontScale);
	// The same size is used as default and minimum. For example, a 14px dimension times 1.15 gives
	// 16.1, which rounds to 16.
	webViewSettings.setDefaultFontSize(fontSize);
	webViewSettings.setMinimumFontSize(fontSize);

	// Page scripts reach the bridge as the global object Android.
	this.addJavascriptInterface(jsBridge, "Android");

	this.requestLayout();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
	// When the detector reports a handled gesture, such as the second tap of a double tap, the
	// event stops here and no other handling in this method runs.
	if (gestureDetector.onTouchEvent(event)) {
	    return true;
	}

	ViewParent parent = getParent();
	BaseActivity activity = null;
	// A context that is not a BaseActivity throws ClassCastException here. activity then stays
	// null, and the clearFling calls below are skipped.
	try {
	    activity = (BaseActivity) getContext();
	} catch (Exception e) {

	}

	// Masking strips the pointer index, so secondary-finger down and up events compare as their
	// plain actions.
	int action = event.getAction() & MotionEvent.ACTION_MASK;
	if (action == MotionEvent.ACTION_DOWN) {
	    this.heightFixing = false;
	} else {
	    // when is fixing, ignore touch
	    if (heightFixing) {
		return true;
	    }
	}

	// A touch that starts while the page is scrolled sideways stops the activity's fling.
	if (action == MotionEvent.ACTION_DOWN && this.getScrollX() != 0) {
	    if (null != activity) {
		activity.clearFling();
	    }
	}

	if (event.getPointerCount() > 1) {
	    if (null != parent) {
		parent.requestDisallowInterceptTouchEvent(true);
	    }
	    if (null != activity) {
		activity.clearFling();
	    }
	}

	// fix the height once a multi-touch gesture ends
	if (event.getPointerCount() > 1) {
	    multiTouchActive = true;
	} else if (multiTouchActive) {
	    multiTouchActive = false;
	    heightFixing = true;
	    this.loadUrl("javascript:fixWebViewHeight()");
	    return true;
	}

	return super.onTouchEvent(event);
    }

    private void init(AttributeSet attrs, int defStyle) {
	resetContent();
    }

    class ReferenceDoubleTapListener extends
	    GestureDetector.SimpleOnGestureListener {
	@Override
	public boolean onDoubleTap(MotionEvent e) {
	    // The view's current pixel height is passed as the argument of the page's doubleClick
	    // function.
	    loadUrl("javascript:doubleClick("
		    + MailContentWebView.this.getHeight() + ")");
	    return true;
	}

	@Override
	public boolean onSingleTapConfirmed(MotionEvent e) {
	    return true;
	}

    }
}
