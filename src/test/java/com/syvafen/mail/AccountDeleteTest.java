/*
 * Checks that deleting an account clears what was kept for it, and that the delete button on its
 * settings screen still works after the save question was dismissed. The first test opens an inbox
 * and loads one message body through the content cache. It waits until the mail and content tables
 * hold rows for the account. After the delete, it polls until four tables hold no row for that
 * account, and checks that the folder cache no longer has the inbox. The second test edits a
 * field, presses back, cancels the question, then confirms the deletion in the dialog.
 */
package com.syvafen.mail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.database.DatabaseUtils;
import android.widget.EditText;
import android.widget.TextView;

import com.syvafen.mail.activity.settings.UpdateAccountBasicInfoActivity;

import account.AccountManager;
import account.FolderCache;
import app.attachment2.ContentListener;
import app.attachment2.MailContentCache;
import app.database.DatabaseHelper;
import app.dialog.ConfirmDialog;
import app.mail.model.AbstractMessage;
import app.mail.model.MessageDetail;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Removing an account, as its settings screen does, clears what was kept for it. */
@RunWith(RobolectricTestRunner.class)
public class AccountDeleteTest {
    MailFixture fixture;

    @After
    public void stop() {
        if (fixture != null) fixture.stop();
    }

    /**
     * Counts the rows of one table whose account_id equals the given id; it serves as a polling
     * condition.
     */
    static long rows(String table, long accountId) {
        return DatabaseUtils.queryNumEntries(DatabaseHelper.getDatabase(), table, "account_id=?",
                new String[]{String.valueOf(accountId)});
    }

    @Test
    public void theAccountsMailsFoldersAndContentsAreCleared() throws Exception {
        fixture = new MailFixture();
        Inbox inbox = Inbox.open(fixture);
        long id = inbox.accountId;
        AbstractMessage report = inbox.mail("Quarterly report");
        MailContentCache contents = MailContentCache.getInstance(id);
        // A one-element array, so that the anonymous listener can set the flag.
        final boolean[] read = {false};
        contents.addContentListener(new ContentListener() {
            public void onLoaded(long requestTime, String msgId, MessageDetail content) {
                read[0] = true;
            }

            public void onFailed(long requestTime, String msgId, int error) {
            }
        });
        contents.loadContent(report.getTitle(), true, report.getFolderId(), report.getFrom());
        // All three conditions must hold before the delete, so the clearing is checked against
        // rows that really exist.
        Wait.until("the body stored", () -> read[0] && rows("msgid_main_content", id) > 0 && rows("remote_mail", id) > 0);

        AccountManager.getInstance().deleteAccount(id);
        // Each of the four tables is polled until it has no row for this account.
        Wait.until("the rows cleared", () -> rows("remote_mail", id) == 0
                && rows("folder", id) == 0 && rows("msgid_main_content", id) == 0 && rows("msgid_attachment", id) == 0);
        assertFalse(FolderCache.getInstance(id).hasFolder(inbox.rowId));
    }

    @Test
    public void theSettingsScreensDeleteButtonAsksToDeleteAfterTheSaveQuestionWasCancelled() throws Exception {
        fixture = new MailFixture();
        Wait.until("accounts loaded", () -> AccountManager.getInstance().isLoaded());
        long id = MailFixture.save(fixture.account());
        Intent open = new Intent(RuntimeEnvironment.getApplication(), UpdateAccountBasicInfoActivity.class).putExtra("account_id", id);
        UpdateAccountBasicInfoActivity screen = Robolectric.buildActivity(UpdateAccountBasicInfoActivity.class, open).setup().get();
        ((EditText) screen.findViewById(R.id.name_section).findViewById(R.id.input)).setText("Alice Smith");
        screen.onBackPressed();
        // The "save settings?" question, dismissed by a tap beside it.
        ShadowDialog.getLatestDialog().cancel();

        screen.findViewById(R.id.delete_account).performClick();
        ConfirmDialog delete = (ConfirmDialog) ShadowDialog.getLatestDialog();
        assertEquals(screen.getString(R.string.delete_account_confirm_title), ((TextView) delete.findViewById(R.id.title)).getText().toString());
        // The account must be gone at once after btn1 is clicked, with no wait.
        delete.findViewById(R.id.btn1).performClick();
        assertNull(AccountManager.getInstance().getAccountById(id));
    }
}
