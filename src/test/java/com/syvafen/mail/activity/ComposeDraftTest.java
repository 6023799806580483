package com.syvafen.mail.activity;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;

import com.icegreen.greenmail.store.MailFolder;
import com.syvafen.mail.MailFixture;
import com.syvafen.mail.R;
import com.syvafen.mail.Wait;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ComposeDraftTest {
    MailFixture fixture;

    @After
    public void stop() {
        if (fixture != null) fixture.stop();
    }

    /** With no recipient the title bar's button saves a draft: nothing is sent and the server's Drafts holds it. */
    @Test
    public void withoutRecipientsTheMailIsSavedAsADraft() throws Exception {
        fixture = new MailFixture();
        MailFolder drafts = ComposeScreen.serverDrafts(fixture);
        long id = ComposeScreen.account(fixture);
        MessageComposeActivity compose = ComposeScreen.blank(id);

        ((EditText) compose.findViewById(R.id.msg_content_editor_content_editor)).setText("Remember the milk");
        ComposeScreen.send(compose);

        Wait.until("the draft on the server", () -> drafts.getMessageCount() > 0);
        assertEquals("Remember the milk", drafts.getMessages().get(0).getMimeMessage().getSubject());
        // The store holds the three seeded mails and the draft: nothing went out by SMTP.
        Wait.idle(500);
        assertEquals(4, fixture.server.received().length);
    }
}
