package com.syvafen.mail.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;

import account.AccountMailCache;
import account.FolderCache;
import app.mail.model.AbstractMessage;
import app.mail.model.FolderType;
import app.mail.model.MailFolder;
import com.syvafen.mail.MailFixture;
import com.syvafen.mail.R;
import com.syvafen.mail.Wait;
import com.syvafen.mail.widget.TitleBar;

import jakarta.mail.Flags;
import jakarta.mail.internet.MimeMessage;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ComposeReplyTest {
    MailFixture fixture;

    @After
    public void stop() {
        if (fixture != null) fixture.stop();
    }

    @Test
    public void aReplyQuotesTheOriginalAndMarksItAnswered() throws Exception {
        fixture = new MailFixture();
        long id = ComposeScreen.account(fixture);
        MailFolder inbox = FolderCache.getInstance(id).getFoldersByType(FolderType.INBOX).get(0);
        AccountMailCache cache = AccountMailCache.forAccount(id);
        cache.loadMoreFolder(inbox.getRowId());
        Wait.until("the inbox", () -> cache.getMailsInFolder(inbox.getRowId()).size() == 3);
        AbstractMessage lunch = null;
        for (AbstractMessage m : cache.getMailsInFolder(inbox.getRowId())) {
            if ("Lunch on Friday".equals(m.getSubject())) lunch = m;
        }

        Activity host = ComposeScreen.host();
        MessageComposeActivity.startReply(host, id, inbox.getRowId(), lunch.getTitle(), null);
        MessageComposeActivity compose = ComposeScreen.open(host, 3);
        Wait.until("the quotation", () -> ((app.folder.TextItem) compose.adapter.getItem(2)).getText() != null);
        ((EditText) compose.findViewById(R.id.msg_content_editor_content_editor)).setText("Noon is fine.");
        ((TitleBar) compose.findViewById(R.id.activity_msg_compose_titlebar)).getRightBtn().performClick();

        Wait.until("the reply at the server", 60000, () -> fixture.server.received().length > 3);
        MimeMessage reply = fixture.server.received()[3];
        assertEquals("Re: Lunch on Friday", reply.getSubject());
        String text = ComposeSendTest.textOf(reply.getContent());
        assertTrue(text, text.contains("Noon is fine.") && text.contains("Shall we meet at noon?"));
        Wait.until("\\Answered on the original", () -> {
            for (MimeMessage m : fixture.server.greenMail().getReceivedMessagesForDomain("example.com")) {
                if ("Lunch on Friday".equals(m.getSubject())) return m.isSet(Flags.Flag.ANSWERED);
            }
            return false;
        });
    }
}
