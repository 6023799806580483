package com.syvafen.mail;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.ListView;

import app.mail.model.FolderType;
import app.mail.model.MessageBody;
import app.mail.model.MutableAccount;

import com.syvafen.mail.activity.ComposeScreen;
import com.syvafen.mail.activity.MainActivity;

import java.net.ServerSocket;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A mail being sent is listed in Drafts; its row's dialog cancels the send, and the mail is kept unsent. */
@RunWith(RobolectricTestRunner.class)
public class SendCancelTest {
    MailFixture fixture;
    ServerSocket smtp;

    @After
    public void stop() throws Exception {
        if (fixture != null) fixture.stop();
        if (smtp != null) smtp.close();
    }

    @Test
    public void aSendIsCancelledFromItsRowInDrafts() throws Exception {
        fixture = new MailFixture();
        // An SMTP server that holds the line: the send stays under way.
        smtp = ComposeScreen.silentServer();
        MutableAccount account = fixture.account();
        account.sendServerPort = smtp.getLocalPort();
        Inbox inbox = Inbox.open(account);
        String key = inbox.sendToBob("Never mind", "Wrong address.").second;

        MainActivity main = MainScreenTest.start();
        ListView folders = main.findViewById(R.id.folder_list);
        ListView messages = main.findViewById(R.id.message_list);
        Wait.until("the folders", () -> MainScreenTest.subjects(folders).toString().contains("Drafts"));
        ResendFailedMailTest.open(folders, "Drafts");
        Wait.until("the mail being sent listed", () -> MainScreenTest.subjects(messages).toString().contains("Never mind"));

        Dialog dialog = ResendFailedMailTest.tap(messages);
        dialog.findViewById(R.id.cancel_send_btn).performClick();
        assertFalse(dialog.isShowing());
        // The server hangs up; a cancelled send ends there instead of trying again.
        smtp.close();
        Wait.until("the send stopped", () -> inbox.cache.getSendProgress(key) < 0);
        long drafts = inbox.folder(FolderType.DRAFT);
        assertTrue(inbox.cache.getMail(drafts, key) instanceof MessageBody);
        assertFalse("not a failed send", inbox.cache.isSendFailed(key));
        assertTrue(MainScreenTest.subjects(messages).toString().contains("Never mind"));
    }
}
