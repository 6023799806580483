/*
 * When the page finishes loading, it injects script that points the element gagImg at the local
 * file picPath and sets its width to showWidth. It then notifies the page-load listener.
 */
package im.lightmail.lightmailcommoncomponents.view;

import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

class PicWebViewClient extends WebViewClient {
    final WebViewForPic webView;

    PicWebViewClient(WebViewForPic webViewForPic) {
        this.webView = webViewForPic;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        String newsrc = "file://" + webView.picPath;
        // The script waits 200 ms before changing the image. The listener runs right after
        // loadUrl, so the new image may not be shown yet when it is called.
        String javaScript = "javascript:(function () {" +
                "function aFunc(){" +
                "document.getElementById(\"gagImg\").src=\"" + newsrc + "\";" +
                "document.getElementById(\"gagImg\").width=" + webView.showWidth + ";" +
                "} " +
                "setTimeout(aFunc,200);" +
                "})();";

        webView.loadUrl(javaScript);
        if (webView.listener != null) {
            webView.listener.onPageLoaded();
        }
    }
}
