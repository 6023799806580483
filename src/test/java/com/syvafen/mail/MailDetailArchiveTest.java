/*
 * Archives a message from MailDetailActivity, reached through the attachment screen, then checks
 * on the GreenMail server that the report has moved out of INBOX into Archive. The Archive folder
 * is created on the server in before, ahead of the account's sync, so the folder list read at sync
 * includes it.
 */
package com.syvafen.mail;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.syvafen.mail.activity.AttachmentManagementDetailActivity;
import com.syvafen.mail.activity.MailDetailActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class MailDetailArchiveTest {
    SyncedInbox synced;

    @After
    public void stop() {
        if (synced != null) synced.stop();
    }

    @Test
    public void archivingMovesTheMailToTheServersArchiveFolder() throws Exception {
        synced = new SyncedInbox() {
            @Override
            void before(MailFixture fixture) throws Exception {
                com.icegreen.greenmail.util.GreenMail mail = fixture.server.greenMail();
                mail.getManagers().getImapHostManager().createMailbox(
                        mail.getUserManager().getUser(MailFixture.EMAIL), "Archive");
            }
        };
        synced.loadBodies();
        Activity tab = AttachmentManagementTest.showTab();
        ShadowActivity.IntentForResult[] request = new ShadowActivity.IntentForResult[1];
        AttachmentManagementDetailActivity files = MailDetailMoveDeleteTest.attachmentScreen(tab, "王小明", "report.txt");
        MailDetailActivity mail = MailDetailMoveDeleteTest.started(files, MailDetailActivity.class, request);
        mail.findViewById(R.id.archive_btn).performClick();
        // The archive button sets a result whose extra_key_result_action is 1; deliver hands that
        // result back to the attachment screen that started the mail.
        assertEquals(1, shadowOf(mail).getResultIntent().getIntExtra("extra_key_result_action", -1));
        MailDetailMoveDeleteTest.deliver(files, request[0], mail);
        // serverFlags gives null for a mail not in the folder, so the wait ends only once the
        // report is in Archive and gone from INBOX.
        Wait.until("the mail in the archive", () -> synced.serverFlags("Archive", "Quarterly report") != null
                && synced.serverFlags("INBOX", "Quarterly report") == null);
    }
}
