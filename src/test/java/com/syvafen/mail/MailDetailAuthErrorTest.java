/*
 * Checks that when the mail server starts refusing the account's password after a mail is open,
 * tapping its attachment shows the authentication-failure dialog, and that the dialog's button
 * leads to the account settings. The test opens the mail through MailDetailTest.openLoaded and
 * finds the attachment row through MailDetailAttachmentTest. It reads the dialog and the started
 * intent through Robolectric shadows.
 */
package com.syvafen.mail;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.ListView;

import com.syvafen.mail.activity.MailDetailActivity;
import com.syvafen.mail.activity.ManualAccountSetupActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MailDetailAuthErrorTest {
    /**
     * Set inside the test so that stop() can shut down only an inbox that was actually created.
     */
    SyncedInbox synced;

    @After
    public void stop() {
        if (synced != null) synced.stop();
    }

    @Test
    public void aDownloadRefusedForThePasswordOffersTheAccountSettings() throws Exception {
        synced = new SyncedInbox();
        MailDetailActivity activity = MailDetailTest.openLoaded(synced, synced.mail("Quarterly report"));
        ListView list = activity.findViewById(R.id.mail_list);
        // The password changes only after the body has loaded, so opening the mail still succeeds
        // and only the attachment download's login fails.
        synced.fixture.server.greenMail().getUserManager().getUser(MailFixture.EMAIL).setPassword("changed");
        MailDetailAttachmentTest.attachmentRow(list, "report.txt").performClick();
        Wait.until("the dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.attachment_download_error_auth_fail),
                ((android.widget.TextView) dialog.findViewById(R.id.title)).getText().toString());
        // The first button must start the manual setup screen for this same account, which the
        // next lines check by class and by the "accountId" extra.
        dialog.findViewById(R.id.btn1).performClick();
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(ManualAccountSetupActivity.class.getName(), settings.getComponent().getClassName());
        assertEquals(synced.accountId, settings.getLongExtra("accountId", -1));
    }
}
