/*
 * Listens for the token exchange of one authorization code and ignores events for other codes by
 * reference comparison. Success returns the email and token info to the activity. Progress moves
 * the bar. An error clears authStarted, fills the bar and reloads the auth page so sign-in can be
 * retried. Success and error both unregister the listener and clear the activity's reference.
 */
package com.syvafen.mail.activity;

import com.syvafen.mail.helper.TokenListener;
import com.syvafen.mail.helper.GoogleOAuth2Info;

class GoogleOAuthTokenCallback implements TokenListener {

	GoogleOAuthTokenCallback(GoogleOAuthWebViewClient outer, String code) {
		this.outer = outer;
		this.code = code;
		
		pendingCode = this.code;
    }
	
	   @Override
	    public void onSuccess(String code, String emailAddr, GoogleOAuth2Info info) {
			assert(outer.activity.listener == this);
			
			if (pendingCode == code) {
				outer.activity.returnResult(emailAddr, info);
				outer.activity.helper.removeListener(this);
				outer.activity.listener = null;
			}
	    }

		@Override
	    public void onProgress(String code, int progress) {
			assert(outer.activity.listener == this);
			
			if (pendingCode == code) {
				outer.activity.progressBar.setProgress(progress);
			}
	    }

		@Override
	    public void onError(String code, int errorCode) {
	        assert(outer.activity.listener == this);
	        
	        if (pendingCode == code) {
			    outer.activity.authStarted = false;
			    outer.activity.progressBar.setProgress(100);
			    outer.activity.webView.loadUrl(outer.activity.authUrl);
			    outer.activity.helper.removeListener(this);
				outer.activity.listener = null;
	        }
	    }

	    final GoogleOAuthWebViewClient outer;
		final String code;
		private String pendingCode;
}
