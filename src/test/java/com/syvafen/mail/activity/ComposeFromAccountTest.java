/*
 * Checks that the account picked in the composer's From popup is the sender the server sees. Two
 * accounts, alice's and bob's, are saved on the fixture's server, and the composer opens on
 * alice's. It gets a recipient so the send can go out. The popup's single row is tapped, and the
 * test waits for the adapter to switch before sending.
 */
package com.syvafen.mail.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;
import android.widget.ListView;

import java.util.ArrayList;

import app.attachment.RecipientType;
import app.mail.model.MailAddress;
import com.syvafen.mail.MailFixture;
import com.syvafen.mail.R;
import com.syvafen.mail.Wait;

import jakarta.mail.internet.InternetAddress;
import jakarta.mail.internet.MimeMessage;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ComposeFromAccountTest {
    MailFixture fixture;

    @After
    public void stop() {
        if (fixture != null) fixture.stop();
    }

    /** With two accounts, the other one picked in the From popup is the one the mail goes out from. */
    @Test
    public void theMailGoesOutFromTheChosenAccount() throws Exception {
        fixture = new MailFixture();
        // Only alice's id is kept, because the composer starts on her account; bob's is saved just
        // so the popup has another account to offer.
        long alice = ComposeScreen.account(fixture);
        ComposeScreen.account(fixture.bobAccount());
        MessageComposeActivity compose = ComposeScreen.blank(alice);
        ArrayList<MailAddress> to = new ArrayList<>();
        to.add(new MailAddress("Carol", "carol", "example.com"));
        // The recipient is set straight on the adapter, as the contact picker would hand it back,
        // so the send has an address to go to.
        compose.adapter.setRecipients(to, RecipientType.TO);

        compose.listView.findViewById(R.id.listitem_msg_compose_address_with_info_from_content).performClick();
        ViewGroup popup = (ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ListView accounts = (ListView) popup.getChildAt(0);
        // Exactly one row is expected, the account alice's composer is not using, and the wait
        // also covers the list being filled after the popup shows.
        Wait.until("the other account", () -> accounts.getChildCount() == 1);
        accounts.getChildAt(0).performClick();
        // The compared header is the local part "bob", not the full address; sending before the
        // adapter switches would still go out from alice.
        Wait.until("bob as sender", () -> compose.adapter.getFromAddress().getEmailAddrHeader().equals("bob"));
        ComposeScreen.send(compose);

        MimeMessage sent = ComposeScreen.sent(fixture);
        assertEquals("bob@example.com", ((InternetAddress) sent.getFrom()[0]).getAddress());
    }
}
