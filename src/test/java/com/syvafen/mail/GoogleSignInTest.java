package com.syvafen.mail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;

import com.syvafen.mail.activity.AutoAccountSetupActivity;
import com.syvafen.mail.activity.GoogleOAuth2Activity;
import com.syvafen.mail.helper.AccountSetupHelper;
import com.syvafen.mail.helper.AccountTokenManager;
import com.syvafen.mail.helper.GoogleOAuth2Info;

import java.net.HttpURLConnection;
import java.net.URL;

import account.AccountManager;
import app.mail.model.Account;
import app.mail.model.OAuthType;
import googleauth.GoogleSignInStandIn;
import mail.protocol.ProtocolType;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GoogleSignInTest {
    static final String GMAIL = "user@gmail.com";
    GoogleSignInStandIn google;

    @After
    public void stop() {
        if (google != null) google.stop();
    }

    @Test
    public void aGmailAddressSignsInWithGoogleAndItsTokenIsRefreshed() throws Exception {
        google = GoogleSignInStandIn.start(8090, GMAIL);
        Wait.until("accounts loaded", () -> AccountManager.getInstance().isLoaded());
        AutoAccountSetupActivity setup = Robolectric.buildActivity(AutoAccountSetupActivity.class).setup().get();
        ((EditText) setup.findViewById(R.id.email_addr_input)).setText(GMAIL);
        ((CheckBox) setup.findViewById(R.id.agree_privacy_policy_checkbox)).setChecked(true);
        setup.findViewById(R.id.login_btn).performClick();
        Intent signIn = shadowOf(setup).getNextStartedActivity();
        assertEquals(GoogleOAuth2Activity.class.getName(), signIn.getComponent().getClassName());

        GoogleOAuth2Activity activity = Robolectric.buildActivity(GoogleOAuth2Activity.class, signIn).setup().get();
        WebView webView = activity.findViewById(R.id.webview);
        // The page the web view loads; the user agrees there and it sends the browser back.
        HttpURLConnection page = (HttpURLConnection) new URL(shadowOf(webView).getLastLoadedUrl()).openConnection();
        page.setInstanceFollowRedirects(false);
        assertEquals(302, page.getResponseCode());
        String redirect = page.getHeaderField("Location");
        assertTrue(redirect, redirect.startsWith("http://localhost"));
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, redirect);
        Wait.until("the sign-in result", activity::isFinishing);

        Intent result = shadowOf(activity).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(GMAIL, result.getStringExtra("com.syvafen.mail.emailAddr"));
        GoogleOAuth2Info info = result.getParcelableExtra("com.syvafen.mail.googleOAuth2Info");
        assertTrue(google.knowsRefreshToken(info.getRefreshToken()));

        // The Gmail account as the setup screens build it, saved with its tokens; the IMAP login
        // asks for a fresh access token.
        long id = MailFixture.save(AccountSetupHelper.buildGmailAccount(GMAIL, info));
        AccountTokenManager.getInstance(id).getTokenPair(info.getRefreshToken(), ProtocolType.IMAP);
        Wait.until("the new token saved", () ->
                !info.getAccessToken().equals(AccountManager.getInstance().getAccountById(id).getReceiveOAuthAccessToken()));
        Account saved = AccountManager.getInstance().getAccountById(id);
        assertEquals(OAuthType.GMAIL, saved.getReceiveOAuthType());
        assertEquals(info.getRefreshToken(), saved.getReceiveOAuthRefreshToken());
    }
}
