/*
 * Runs the Google OAuth2 sign-in with GoogleSignInStandIn started on port 8090 for the Gmail
 * address, and checks the tokens that reach saved accounts. signIn acts for the user on the
 * sign-in page: it fetches the URL the WebView loaded without following redirects, then hands the
 * 302 target to the WebViewClient. GoogleOAuth2Activity then finishes with the address and a
 * GoogleOAuth2Info. The first case starts at the setup screen and then forces a token refresh for
 * IMAP. The second signs an existing account in again from its settings screen, which is recreated
 * meanwhile.
 */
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
import com.syvafen.mail.activity.settings.UpdateAccountBasicInfoActivity;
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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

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

        Intent result = signIn(signIn);
        assertEquals(GMAIL, result.getStringExtra("com.syvafen.mail.emailAddr"));
        GoogleOAuth2Info info = result.getParcelableExtra("com.syvafen.mail.googleOAuth2Info");
        // The refresh token handed back must be one that the started sign-in side issued.
        assertTrue(google.knowsRefreshToken(info.getRefreshToken()));

        // The Gmail account as the setup screens build it, saved with its tokens; the IMAP login
        // asks for a fresh access token.
        long id = MailFixture.save(AccountSetupHelper.buildGmailAccount(GMAIL, info));
        // getTokenPair is given the refresh token for IMAP. The saved account is then polled until
        // its access token differs from the one sign-in returned, since the update may land after
        // the call returns.
        AccountTokenManager.getInstance(id).getTokenPair(info.getRefreshToken(), ProtocolType.IMAP);
        Wait.until("the new token saved", () ->
                !info.getAccessToken().equals(AccountManager.getInstance().getAccountById(id).getReceiveOAuthAccessToken()));
        Account saved = AccountManager.getInstance().getAccountById(id);
        assertEquals(OAuthType.GMAIL, saved.getReceiveOAuthType());
        // The refresh token from sign-in is kept unchanged while the access token is replaced.
        assertEquals(info.getRefreshToken(), saved.getReceiveOAuthRefreshToken());
    }

    /** Google's page as the sign-in screen shows it: the user agrees and it sends the browser back. */
    static Intent signIn(Intent signIn) throws Exception {
        GoogleOAuth2Activity activity = Robolectric.buildActivity(GoogleOAuth2Activity.class, signIn).setup().get();
        WebView webView = activity.findViewById(R.id.webview);
        HttpURLConnection page = (HttpURLConnection) new URL(shadowOf(webView).getLastLoadedUrl()).openConnection();
        // Redirects are not followed, so the 302's Location header can be read and handed to the
        // WebViewClient the way a browser would hand it over.
        page.setInstanceFollowRedirects(false);
        assertEquals(302, page.getResponseCode());
        String redirect = page.getHeaderField("Location");
        assertTrue(redirect, redirect.startsWith("http://localhost"));
        // Calling the client's shouldOverrideUrlLoading directly with the redirect is what leads
        // the activity to finish with its result.
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, redirect);
        Wait.until("the sign-in result", activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        return shadowOf(activity).getResultIntent();
    }

    @Test
    public void aGmailAccountSignedInAgainFromItsSettingsKeepsTheNewTokensAfterTheScreenIsRebuilt() throws Exception {
        google = GoogleSignInStandIn.start(8090, GMAIL);
        Wait.until("accounts loaded", () -> AccountManager.getInstance().isLoaded());
        // The account starts with tokens of old, so a matching refresh token at the end can only
        // have come from the new sign-in.
        long id = MailFixture.save(AccountSetupHelper.buildGmailAccount(GMAIL, new GoogleOAuth2Info("old", "old", 3600L)));
        Intent open = new Intent(RuntimeEnvironment.getApplication(), UpdateAccountBasicInfoActivity.class).putExtra("account_id", id);
        ActivityController<UpdateAccountBasicInfoActivity> screen = Robolectric.buildActivity(UpdateAccountBasicInfoActivity.class, open).setup();
        screen.get().findViewById(R.id.email_detail_section).performClick();
        Intent signIn = shadowOf(screen.get()).getNextStartedActivity();

        // The phone is turned while Google's page is open, so the settings screen is rebuilt.
        screen.recreate();
        Intent result = signIn(signIn);
        // The result is delivered to the rebuilt screen, with the original sign-in intent as the
        // request.
        shadowOf(screen.get()).receiveResult(signIn, Activity.RESULT_OK, result);
        GoogleOAuth2Info info = result.getParcelableExtra("com.syvafen.mail.googleOAuth2Info");
        assertEquals(info.getRefreshToken(), AccountManager.getInstance().getAccountById(id).getReceiveOAuthRefreshToken());
        // The accounts outlive a case; the other one adds this address from the setup screen.
        AccountManager.getInstance().deleteAccount(id);
    }
}
