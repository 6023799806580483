package app.picpreview;

import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * WebViewClient of the GIF page: tells the page when the WebView has finished loading, so the
 * loading view can go.
 */
class PageWebViewClient extends WebViewClient {
    final PicturePageFragment fragment;

    PageWebViewClient(PicturePageFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        fragment.onPageLoaded();
    }
}
