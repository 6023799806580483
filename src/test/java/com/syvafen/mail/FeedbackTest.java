/*
 * Goes from settings to the FAQ screen and presses its title bar's right button, then checks the
 * compose intent that starts. The intent must carry three things: the saved account's id, a first
 * pre-filled recipient built from MailConfig.feedbackTag and MailConfig.domain, and pre-filled
 * content beginning with six newlines.
 */
package com.syvafen.mail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.syvafen.mail.activity.MessageComposeActivity;
import com.syvafen.mail.activity.settings.FAQActivity;
import com.syvafen.mail.activity.settings.SettingsMainActivity;
import com.syvafen.mail.widget.TitleBar;

import account.AccountManager;
import app.config.MailConfig;
import app.mail.model.MailAddress;

import java.util.ArrayList;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FeedbackTest {
    MailFixture fixture;

    @After
    public void stop() {
        if (fixture != null) fixture.stop();
    }

    @Test
    public void theFaqFeedbackButtonComposesToTheFeedbackAddressFromTheAccount() throws Exception {
        fixture = new MailFixture();
        Wait.until("accounts loaded", () -> AccountManager.getInstance().isLoaded());
        // save returns the new account's id, which the compose intent is expected to carry.
        long id = MailFixture.save(fixture.account());

        Activity settings = Robolectric.buildActivity(SettingsMainActivity.class).setup().get();
        settings.findViewById(R.id.feedback).performClick();
        // The FAQ screen is built from the intent that the settings click recorded, as FaqTest
        // does.
        Activity faq = Robolectric.buildActivity(FAQActivity.class, shadowOf(settings).getNextStartedActivity()).setup().get();
        ((TitleBar) faq.findViewById(R.id.titlebar)).getRightBtn().performClick();

        Intent compose = shadowOf(faq).getNextStartedActivity();
        assertEquals(MessageComposeActivity.class.getName(), compose.getComponent().getClassName());
        assertEquals(id, compose.getLongExtra("intent_extra_key_account_id", -1));
        ArrayList<MailAddress> to = compose.getParcelableArrayListExtra("intent_extra_key_pre_to_addresses");
        // Both sides join local part and domain with @, so only the first address's parts are
        // compared.
        assertEquals(MailConfig.feedbackTag + "@" + MailConfig.domain, to.get(0).getLocalPart() + "@" + to.get(0).getDomain());
        // Only the leading blank lines are asserted; whatever follows them is not checked.
        assertTrue(compose.getStringExtra("intent_extra_key_pre_content").startsWith("\n\n\n\n\n\n"));
    }
}
