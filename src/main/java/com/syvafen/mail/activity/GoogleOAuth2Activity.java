/*
 * Runs Google's OAuth2 sign-in inside a WebView and returns the outcome to the activity that
 * started it. launch passes an email address as an intent extra. onCreate reads that address,
 * builds the authorization URL for SCOPES with a localhost redirect, clears cookies and loads the
 * URL. The WebView and chrome clients are given this activity. returnResult and cancel both finish
 * with RESULT_OK, and onDestroy detaches the token listener from the shared OAuthManager.
 */
package com.syvafen.mail.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.google.api.client.googleapis.auth.oauth2.GoogleAuthorizationCodeRequestUrl;
import com.syvafen.mail.R;
import com.syvafen.mail.helper.GoogleOAuth2Info;
import com.syvafen.mail.helper.OAuthManager;
import com.syvafen.mail.helper.TokenListener;

import app.config.MailConfig;

import java.util.Arrays;
import java.util.List;

public class GoogleOAuth2Activity extends BaseActivity {

	/**
	 * Requests full mail access plus the account's email address; both scopes are encoded into
	 * authUrl.
	 */
	public static final List<String> SCOPES = Arrays.asList(new String[] {
			"https://mail.google.com/",
			"https://www.googleapis.com/auth/userinfo.email" });

	WebView webView;
	ProgressBar progressBar;

	String emailAddr;
	String authUrl;
	boolean authStarted;
	OAuthManager helper;
	TokenListener listener;

	public static void launch(Activity activity,String emailAddr, int requestCode) {
		Intent intent = new Intent(activity, GoogleOAuth2Activity.class);
		intent.putExtra("com.syvafen.mail.emailAddr", emailAddr);
		activity.startActivityForResult(intent, requestCode);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_google_oauth2);

		helper = OAuthManager.getInstance();
		// Expects the extra that launch sets; a null or empty address is normalised to an empty
		// string.
		emailAddr = getIntent().getExtras().getString("com.syvafen.mail.emailAddr");
		if(TextUtils.isEmpty(emailAddr))
			emailAddr = "";
		// Built on each creation, and authStarted is reset alongside it, so a recreated activity
		// starts the flow from scratch.
		authUrl = new GoogleAuthorizationCodeRequestUrl(MailConfig.googleAuthUrl, MailConfig.googleClientId, "http://localhost", SCOPES).build();
		authStarted = false;
		initViews();
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void initViews() {
		progressBar = (ProgressBar) findViewById(R.id.progressbar);

		// Start the sign-in from a clean session
		CookieSyncManager.createInstance(this);
		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.removeAllCookie();
		webView = (WebView) findViewById(R.id.webview);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setSavePassword(false);
		webView.setWebViewClient(new GoogleOAuthWebViewClient(this));
		webView.setWebChromeClient(new GoogleOAuthChromeClient(this));

		webView.loadUrl(authUrl);
	}

	@Override
	public void onDestroy() {
		// Removes the listener from the singleton manager so it holds no reference to this
		// activity after destruction.
		helper.removeListener(listener);
		super.onDestroy();
	}

	@Override
	protected void applyTheme(int flags) {
		super.applyTheme(flags);
		// Relies on progressBar, which initViews binds during onCreate.
		progressBar.setProgressDrawable(themeHelper.getDrawable
				(R.drawable.activity_google_oauth2_progressbar));
	}

	@Override
	public boolean isAppLockRequired() {
		return false;
	}

	/**
	 * Sends back both the address and the token info, then closes the screen.
	 */
	void returnResult(String emailStr,GoogleOAuth2Info result) {
		Intent data = new Intent();
		data.putExtra("com.syvafen.mail.emailAddr", emailStr);
		data.putExtra("com.syvafen.mail.googleOAuth2Info", result);
		setResult(RESULT_OK, data);
		finish();
	}

	/**
	 * Also reports RESULT_OK, so callers can tell a cancellation apart only by the empty email
	 * address and the absent token info.
	 */
	final void cancel() {
		Intent data = new Intent();
		data.putExtra("com.syvafen.mail.emailAddr","");
		setResult(RESULT_OK, data);
		finish();
	}
}
