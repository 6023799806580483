/*
 * Opens settings with the fixture's account saved, clicks the feedback footer entry and checks
 * that FAQActivity is started. The recorded intent is then used to build that activity, so its
 * title and the URL its WebView last loaded can be read. Accounts must finish loading before the
 * save, hence the first wait.
 */
package com.syvafen.mail;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.syvafen.mail.activity.settings.FAQActivity;
import com.syvafen.mail.activity.settings.SettingsMainActivity;

import account.AccountManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FaqTest {
    MailFixture fixture;

    @After
    public void stop() {
        if (fixture != null) fixture.stop();
    }

    @Test
    public void helpAndFeedbackInTheSettingsFooterLoadsTheFaqPage() throws Exception {
        fixture = new MailFixture();
        Wait.until("accounts loaded", () -> AccountManager.getInstance().isLoaded());
        MailFixture.save(fixture.account());

        Activity settings = Robolectric.buildActivity(SettingsMainActivity.class).setup().get();
        settings.findViewById(R.id.feedback).performClick();
        // Robolectric records started activities instead of launching them, so the intent is taken
        // from the shadow and replayed by hand below.
        Intent next = shadowOf(settings).getNextStartedActivity();
        assertEquals(FAQActivity.class.getName(), next.getComponent().getClassName());
        Activity faq = Robolectric.buildActivity(FAQActivity.class, next).setup().get();
        assertEquals("FAQ", ((TextView) faq.findViewById(R.id.titlebar_title)).getText().toString());
        assertEquals("http://www.product.example/faq", shadowOf((WebView) faq.findViewById(R.id.faq_webview)).getLastLoadedUrl());
    }
}
