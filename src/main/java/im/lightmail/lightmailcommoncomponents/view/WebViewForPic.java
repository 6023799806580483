/*
 * Shows a single picture file inside a WebView, sized against the screenWidth and screenHeight
 * values in ServerConfig, read at creation and on every configuration change. loadPicture reads
 * only the picture's bounds and computes a displayed size and offsets. Pictures under a third of
 * the screen in both dimensions are resized by this view's own pinch handling, which scales every
 * image in the page through injected JavaScript; larger ones are left to WebView's built-in zoom.
 */
package im.lightmail.lightmailcommoncomponents.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.BitmapFactory;
import android.graphics.PointF;
import android.os.Build;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ZoomButtonsController;

import app.task.ServerConfig;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class WebViewForPic extends WebView implements
		ScaleGestureDetector.OnScaleGestureListener {

	/**
	 * Static, so shared by every instance; holds the ratio of current to previous finger span from
	 * the latest pinch step, not a cumulative zoom.
	 */
	private static double zoomScale = 1;
	private float density;
	private int showHeight;
	int showWidth;
	private int screenHeight;
	private int screenWidth;
	private int picHeight;
	private int picWidth;

	private int offsetY = 0;
	private int offsetX = 0;

	public int getShowPicWidth() {
		return showWidth;
	}

	PointF startPoint = new PointF();
	PointF lastPoint = new PointF();
	String picPath = "";
	private ScaleGestureDetector scaleDetector;
	
	private float spanX;
	private float spanY;
	/**
	 * The previous step's spans; each onScale compares against them and then replaces them, so
	 * zooming is applied step by step.
	 */
	private float lastSpanX;
	private float lastSpanY;

	PageLoadListener listener;

	public PageLoadListener getListener() {
		return listener;
	}

	public void setListener(PageLoadListener listener) {
		this.listener = listener;
	}

	public WebViewForPic(Context context) {
		super(context);
		initWebView();
	}

	public WebViewForPic(Context context, AttributeSet attrs) {
		super(context, attrs);
		initWebView();
	}

	public WebViewForPic(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initWebView();
	}

	public void loadPicture(String filepath) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// Only the dimensions are read; no pixels are decoded.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(filepath, options);
		picHeight = options.outHeight;
		picWidth = options.outWidth;

		// For larger pictures layoutPicture replaces picWidth and picHeight with fitted sizes, so
		// the bounds must be read again whenever the layout is redone.
		layoutPicture();

		picPath = filepath;
	}

	/**
	 * 重新计算图片大小
	 */
	private void layoutPicture() {
		int h = screenHeight;
		int w = screenWidth;

		// Pictures under a third of the screen in both dimensions keep their own size and are
		// centred: on a 1080x1920 screen a 300x400 picture gets offsetX 390 and offsetY 760.
		if (picHeight * 3 < h && picWidth * 3 < w) {
			showHeight = picHeight;
			showWidth = picWidth;
			offsetY = (h - showHeight) / 2;
			offsetX = (w - showWidth) / 2;

		} else {
			// This keeps the aspect ratio: 400 wide by 300 high with w = 1600 becomes 1600 by
			// 1200.
			picHeight = picHeight * w / picWidth;
			picWidth = w;
			// Pictures over three times as high as wide after the fit keep full width and full
			// height, and the offsets keep their earlier values.
			if (picHeight > picWidth * 3) {
				showHeight = picHeight;
				showWidth = picWidth;
			} else {
				// A picture that fits the screen height is centred vertically; a taller one is
				// shrunk to the screen height and centred horizontally, so a 1080x2160 fit on a
				// 1080x1920 screen becomes 960x1920 with offsetX 60.
				if (h > picHeight) {
					offsetY = (h - picHeight) / 2;
					offsetX = 0;
				} else {
					offsetY = 0;
					picWidth = picWidth * h / picHeight;
					picHeight = h;
					offsetX = (w - picWidth) / 2;
				}

				showHeight = picHeight;
				showWidth = picWidth;

				if (showHeight > h) {
					offsetY = (h - showHeight) / 2;
				}
				if (showWidth > w) {
					offsetX = (w - showWidth) / 2;
				}

				// On this branch the vertical offset always ends at 0, whatever was set above.
				offsetY = 0;
			}
		}
	}

	/**
	 * 放缩图片
	 */
	private void applyZoom(int overalwidth, int overlayheight) {
		int h = screenHeight;
		int w = screenWidth;

		offsetY = 0;
		offsetX = 0;
		// Only the width argument is used: the new width is the current one times the pinch
		// factor, and the height follows the fitted aspect ratio. With showWidth 300, zoomScale
		// 1.2 and a 300x400 picture this gives 360x480.
		this.showWidth = (int) (overalwidth * zoomScale);
		showHeight = showWidth * picHeight / picWidth;

		// The size never drops below the fitted picture size.
		if (showHeight < picHeight || showWidth < picWidth) {
			showHeight = picHeight;
			showWidth = picWidth;
		}

		// It is then capped at 90% of screen height and then of screen width, keeping the aspect
		// ratio, and centred; on a 1080x1920 screen 360x480 stays and gets offsets (360, 720).
		if (showHeight >= screenHeight * 0.9) {
			showHeight = (int) (screenHeight * 0.9);
			showWidth = showHeight * picWidth / picHeight;
		}

		if (showWidth >= screenWidth * 0.9) {
			showWidth = (int) (screenWidth * 0.9);
			showHeight = showWidth * picHeight / picWidth;
		}

		if (showHeight < h) {
			offsetY = (h - showHeight) / 2;
		}
		if (showWidth < w) {
			offsetX = (w - showWidth) / 2;
		}
	}

	@SuppressLint({ "SetJavaScriptEnabled", "NewApi" })
	private void initWebView() {
		density = ServerConfig.density;
		screenHeight = ServerConfig.screenHeight;
		screenWidth = ServerConfig.screenWidth;

		scaleDetector = new ScaleGestureDetector(getContext(), this);

		setVerticalScrollBarEnabled(false);
		setHorizontalScrollBarEnabled(false);

		// JavaScript is needed because onScale resizes the images by loading a javascript: URL.
		getSettings().setJavaScriptEnabled(true);
		// 设置支持缩放
		getSettings().setSupportZoom(true);
		getSettings().setUseWideViewPort(true);
		// 隐藏缩放按钮
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
			getSettings().setDisplayZoomControls(false);
		} else {
			try {
				Class classType = Class.forName("android.webkit.WebView");
				Method mZoomButtonsController = classType.getMethod("getZoomButtonsController");
				ZoomButtonsController controller = (ZoomButtonsController) mZoomButtonsController
						.invoke(this);

				controller.setVisible(false);
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
		// 支持多点同时触模放大缩小
		getSettings().setBuiltInZoomControls(true);

		DisplayMetrics dm = getResources().getDisplayMetrics();
		// Density buckets not listed here fall back to MEDIUM.
		switch (dm.densityDpi) {
		case DisplayMetrics.DENSITY_LOW:
			getSettings().setDefaultZoom(WebSettings.ZoomDensity.CLOSE);
			break;
		case DisplayMetrics.DENSITY_MEDIUM:
			getSettings().setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
			break;
		case DisplayMetrics.DENSITY_HIGH:
			getSettings().setDefaultZoom(WebSettings.ZoomDensity.FAR);
			break;
		default:
			getSettings().setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
			break;
		}

		// Passing true also removes the WebView's disk cache files.
		clearCache(true);
		setWebViewClient(new PicWebViewClient(this));
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The same test as in layoutPicture; small pictures keep their own size in these fields,
		// so only the scale detector sees their touches. Larger pictures, fitted to the screen
		// width, always fail the test and get WebView's own handling.
		if (picHeight * 3 < screenHeight && picWidth * 3 < screenWidth) {
			return scaleDetector.onTouchEvent(event);
		} else {
			return super.onTouchEvent(event);
		}
	}

	@Override
	public void onScaleEnd(ScaleGestureDetector detector) {
	}

	@Override
	@SuppressLint("NewApi")
	public boolean onScaleBegin(ScaleGestureDetector detector) {
		// Current and previous spans both start at the gesture's opening span, so the first
		// onScale measures change from there.
		lastSpanX = detector.getCurrentSpanX();
		lastSpanY = detector.getCurrentSpanY();
		spanX = detector.getCurrentSpanX();
		spanY = detector.getCurrentSpanY();
		return true;
	}

	@Override
	@SuppressLint("NewApi")
	public boolean onScale(ScaleGestureDetector detector) {
		boolean flag = false;

		spanX = detector.getCurrentSpanX();
		spanY = detector.getCurrentSpanY();

		// Spans are compared by diagonal length: a previous 3 by 4 span is 5 and a current 6 by 8
		// span is 10, giving zoomScale 2.
		double lastSpan = Math.sqrt(lastSpanX * lastSpanX + lastSpanY
				* lastSpanY);
		double currentSpan = Math.sqrt(spanX * spanX + spanY * spanY);

		lastSpanX = spanX;
		lastSpanY = spanY;

		// With a zero previous span the factor from the last step is reused.
		if (lastSpan != 0) {
			zoomScale = currentSpan / lastSpan;
		}

		// Shrinking is refused once the picture is no larger than its fitted size, and growing
		// once it reaches 90% of the screen height or width; both return false and change nothing.
		if (!(showHeight >= picHeight && showWidth >= picWidth)
				&& zoomScale < 1) {
			return flag;
		} else if ((showHeight >= screenHeight * 0.9
				|| showWidth >= screenWidth * 0.9) && zoomScale > 1) {
			return flag;
		} else {
			applyZoom(showWidth, showHeight);
			// The script sets every image in the page to the computed pixel size and makes it a
			// block element.
			String scriptStr = "javascript:(function () {";
			scriptStr += "for( var i = 0; i < document.images.length; i++ ) {";
			scriptStr += "var img = document.images[i];";
			scriptStr += "img.style.width = " + showWidth + "+\"px\";";
			scriptStr += "img.style.height="
					+ showHeight + "+\"px\";";
			scriptStr += "img.style.display='block';";
			scriptStr += "}})();";
			loadUrl(scriptStr);
		}
		return true;
	}

	@Override
	protected void onConfigurationChanged(Configuration newConfig) {
		// Screen values are read again and the bounds decoded again from the stored path, since
		// layoutPicture may have replaced the stored sizes with ones fitted to the old
		// orientation.
		screenHeight = ServerConfig.screenHeight;
		screenWidth = ServerConfig.screenWidth;
		loadPicture(picPath);
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * 隐藏webview默认的缩放按钮
	 * 
	 * @param webView
	 */
	public void setZoomControlGone(View webView) {
		// By reflection, stores into WebView's private mZoomButtonsController field of the given
		// view a new controller whose zoom controls are hidden; any reflection failure is printed
		// and ignored.
		Class<?> classType;

		Field field;
		try {
			classType = WebView.class;
			field = classType.getDeclaredField("mZoomButtonsController");
			field.setAccessible(true);
			ZoomButtonsController mZoomButtonsController = new ZoomButtonsController(
					webView);
			mZoomButtonsController.getZoomControls().setVisibility(View.GONE);
			try {
				field.set(webView, mZoomButtonsController);
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		}
	}
}
