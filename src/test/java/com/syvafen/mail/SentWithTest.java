/*
 * Checks the "sent with" switch in the signature settings. Mail is sent through the cache's send
 * call, and the first body part is read as the server received it. The footer text must be present
 * while the switch is on and absent after it is clicked off.
 */
package com.syvafen.mail;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.syvafen.mail.activity.settings.AccountSignListActivity;

import app.database.AppSettings;
import app.mail.model.LoadMode;
import app.mail.model.MailAddress;
import app.mail.model.MailRelativeType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import jakarta.mail.internet.MimeMultipart;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The "sent with" switch under the signatures decides whether sent mail carries the app's footer. */
@RunWith(RobolectricTestRunner.class)
public class SentWithTest {
    MailFixture fixture;

    @After
    public void stop() {
        if (fixture != null) fixture.stop();
    }

    /**
     * A new signature settings screen is built on each call, so the switch state read reflects the
     * stored setting.
     */
    static View footerSwitch() {
        Activity screen = Robolectric.buildActivity(AccountSignListActivity.class).setup().get();
        return screen.findViewById(R.id.send_with_lightmail).findViewById(R.id.switch_button);
    }

    /** Sends a mail as the compose screen does and returns its plain text as the server got it. */
    String send(Inbox inbox, String subject) throws Exception {
        // The received count before sending is the index the new mail will take in the server's
        // array.
        int before = fixture.server.received().length;
        List<MailAddress> to = Collections.singletonList(new MailAddress("Bob Stone", "bob", "example.com"));
        inbox.cache.sendMail(MailRelativeType.NEW_MAIL, -1L, null, to, new ArrayList<MailAddress>(),
                new ArrayList<MailAddress>(), subject, "Hello.", "", AppSettings.getInstance().getSignature(),
                new ArrayList<>(), LoadMode.Original, null, null, null, null, null, null, null, 0, null, null,
                new ArrayList<String>());
        // Allows up to 60 seconds for delivery.
        Wait.until("the mail at the server", 60000, () -> fixture.server.received().length > before);
        MimeMultipart parts = (MimeMultipart) fixture.server.received()[before].getContent();
        // Part 0 is taken as the plain text and cast to String.
        return (String) parts.getBodyPart(0).getContent();
    }

    @Test
    public void theSwitchTurnsTheFooterOff() throws Exception {
        fixture = new MailFixture();
        Inbox inbox = Inbox.open(fixture);
        // The switch is on by default for a fresh fixture.
        assertTrue(footerSwitch().isSelected());
        String on = send(inbox, "With footer");
        assertTrue(on.contains("Sent with"));

        footerSwitch().performClick();
        assertFalse(footerSwitch().isSelected());
        assertFalse(send(inbox, "Without footer").contains("Sent with"));
    }
}
