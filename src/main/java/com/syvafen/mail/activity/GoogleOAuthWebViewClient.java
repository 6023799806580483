package com.syvafen.mail.activity;

import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.google.api.client.auth.oauth2.AuthorizationCodeResponseUrl;

class GoogleOAuthWebViewClient extends WebViewClient {

	GoogleOAuthWebViewClient(GoogleOAuth2Activity activity) {
	    this.activity = activity;
    }

	@Override
	public void onPageFinished(WebView view, String url) {
		if(!url.startsWith("http://localhost")) {
			activity.progressBar.setVisibility(View.GONE);
			// 转义反斜杠和单引号，避免脚本注入
			String escapedEmail = activity.emailAddr == null ? null
					: activity.emailAddr.replace("\\", "\\\\").replace("'", "\\'");
			activity.webView.loadUrl("javascript:document.getElementById('Email').value='"+escapedEmail+"'");
		}
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		if(!url.startsWith("http://localhost")) {
			return false;
		}

		AuthorizationCodeResponseUrl authResponse = new AuthorizationCodeResponseUrl(url);
		if(authResponse.getError() != null || authResponse.getCode() == null) {
			activity.cancel();
		} else {
			// Any listener left from an earlier code is removed first, so only the newest code's
			// callback stays registered.
			if (activity.listener != null) {
				activity.helper.removeListener(activity.listener);
			}
			
			activity.progressBar.setVisibility(View.VISIBLE);
			activity.progressBar.setProgress(33);
			activity.authStarted = true;
			final String code = authResponse.getCode();
			activity.helper.requestToken(code);
			activity.listener = new GoogleOAuthTokenCallback(this, code);
			activity.helper.addListener(activity.listener);
		}

		// Returning true stops the WebView from loading the localhost URL itself.
		return true;
	}

	@Override 
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		activity.progressBar.setVisibility(View.VISIBLE);
		if (!activity.authStarted) {
			activity.progressBar.setProgress(0);
		}
	}
	
	final GoogleOAuth2Activity activity;
}
