/*
 * Feeds the WebView's page-load progress into the OAuth screen's progress bar, but only until the
 * token exchange starts. After that the token callback drives the bar.
 */
package com.syvafen.mail.activity;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

class GoogleOAuthChromeClient extends WebChromeClient {

	GoogleOAuthChromeClient(GoogleOAuth2Activity activity) {
	    this.activity = activity;
    }

	@Override
    public void onProgressChanged(WebView view, int newProgress) {
    	if (!activity.authStarted) {
    		activity.progressBar.setProgress(newProgress);
    	}
    }
	
	final GoogleOAuth2Activity activity;
}
