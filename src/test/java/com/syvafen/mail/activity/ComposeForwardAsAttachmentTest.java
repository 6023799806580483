package com.syvafen.mail.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import java.util.ArrayList;

import account.AccountMailCache;
import account.FolderCache;
import app.attachment.RecipientType;
import app.mail.model.AbstractMessage;
import app.mail.model.FolderType;
import app.mail.model.MailAddress;
import app.mail.model.MailFolder;
import com.syvafen.mail.MailFixture;
import com.syvafen.mail.R;
import com.syvafen.mail.Wait;
import com.syvafen.mail.widget.TitleBar;

import com.icegreen.greenmail.util.GreenMailUtil;
import jakarta.mail.internet.MimeMessage;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ComposeForwardAsAttachmentTest {
    MailFixture fixture;

    @After
    public void stop() {
        if (fixture != null) fixture.stop();
    }

    /**
     * The mode the mail screen starts from its "forward without attachment" entry (and from forward
     * when all recipients are checked): the quoted text goes out, the original's attachment stays behind.
     */
    @Test
    public void aForwardAsAttachmentLeavesTheAttachmentsBehind() throws Exception {
        fixture = new MailFixture();
        long id = ComposeScreen.account(fixture);
        MailFolder inbox = FolderCache.getInstance(id).getFoldersByType(FolderType.INBOX).get(0);
        AccountMailCache cache = AccountMailCache.forAccount(id);
        cache.loadMoreFolder(inbox.getRowId());
        Wait.until("the inbox", () -> cache.getMailsInFolder(inbox.getRowId()).size() == 3);
        AbstractMessage report = null;
        for (AbstractMessage m : cache.getMailsInFolder(inbox.getRowId())) {
            if ("Quarterly report".equals(m.getSubject())) report = m;
        }

        Activity host = ComposeScreen.host();
        MessageComposeActivity.startForwardAsAttachment(host, id, inbox.getRowId(), report.getTitle(), null);
        MessageComposeActivity compose = ComposeScreen.open(host, 3);
        Wait.until("the quotation", () -> ((app.folder.TextItem) compose.adapter.getItem(2)).getText() != null);
        ArrayList<MailAddress> to = new ArrayList<>();
        to.add(new MailAddress("Bob", "bob", "example.com"));
        compose.adapter.setRecipients(to, RecipientType.TO);
        ((TitleBar) compose.findViewById(R.id.activity_msg_compose_titlebar)).getRightBtn().performClick();

        Wait.until("the forward at the server", 60000, () -> fixture.server.received().length > 3);
        MimeMessage forward = fixture.server.received()[3];
        assertEquals("Fwd: Quarterly report", forward.getSubject());
        String text = ComposeSendTest.textOf(forward.getContent());
        assertTrue(text, text.contains("The report is attached."));
        assertFalse(GreenMailUtil.getWholeMessage(forward).contains("filename=\"report.txt\""));
    }
}
