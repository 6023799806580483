/*
 * Robolectric tests of the account edit path of ManualAccountSetupActivity. Each test builds a
 * MailFixture, waits for AccountManager to load, and saves one or two accounts. It then either
 * sends an auth failure through AuthErrorManager, whose ConfirmDialog button starts the edit
 * screen, or starts that screen directly. The started intent is captured from the host's shadow
 * and used to build the real activity, so the screen sees exactly what the caller sent. The
 * fixture field is shared with the @After hook, which stops it after each test.
 */
package com.syvafen.mail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.syvafen.mail.activity.ManualAccountSetupActivity;
import com.syvafen.mail.helper.AuthErrorManager;
import com.syvafen.mail.helper.AuthErrorType;

import account.AccountManager;
import app.dialog.ConfirmDialog;
import app.mail.model.MutableAccount;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ManagedDialogShadow.class)
public class ManualAccountEditTest {
    /**
     * Assigned first in each test so that stop() can release it even when a later step throws.
     */
    MailFixture fixture;

    @After
    public void stop() {
        // The null check covers a test that failed before the fixture was built.
        if (fixture != null) fixture.stop();
    }

    /** A refresh that failed to log in, as the folder list reports it, and the new password typed in. */
    @Test
    public void theReloginDialogOpensTheEditScreenWhichSavesTheNewPassword() throws Exception {
        fixture = new MailFixture();
        Wait.until("accounts loaded", () -> AccountManager.getInstance().isLoaded());
        MutableAccount account = fixture.account();
        // Both passwords start as "old", so the asserts at the end show that the edit screen
        // replaced them with MailFixture.PASSWORD.
        account.receivePassword = "old";
        account.sendPassword = "old";
        long id = MailFixture.save(account);

        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // Registering on host ties the dialog and any activity it starts to host, whose shadow is
        // read below.
        AuthErrorManager.getInstance().registerListeners(host);
        AuthErrorManager.getInstance().notifyListeners(AuthErrorType.REFRESH_ERROR_AUTH_FAIL, id);
        // The cast relies on the latest dialog being the ConfirmDialog raised by the notification
        // just sent.
        ConfirmDialog dialog = (ConfirmDialog) ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.btn1).performClick();
        Intent edit = shadowOf(host).getNextStartedActivity();
        assertEquals(ManualAccountSetupActivity.class.getName(), edit.getComponent().getClassName());

        // Building from the captured intent hands the edit screen the account id the dialog put in
        // it.
        ManualAccountSetupActivity activity = Robolectric.buildActivity(ManualAccountSetupActivity.class, edit)
                .setup().get();
        ManualAccountSetupTest.type(activity, R.id.receive_server_password_input, MailFixture.PASSWORD);
        ManualAccountSetupTest.type(activity, R.id.send_server_password_input, MailFixture.PASSWORD);
        activity.findViewById(R.id.titlebar_right_btn).performClick();
        // The screen finishes once its save is done, so the stored passwords are read only after
        // that.
        Wait.until("the edit screen to close", activity::isFinishing);
        assertEquals(MailFixture.PASSWORD, AccountManager.getInstance().getAccountById(id).getReceivePassword());
        assertEquals(MailFixture.PASSWORD, AccountManager.getInstance().getAccountById(id).getSendPassword());
    }

    /** The edit screen opened for an account that was deleted meanwhile closes at once. */
    @Test
    public void theEditScreenOfADeletedAccountCloses() throws Exception {
        fixture = new MailFixture();
        Wait.until("accounts loaded", () -> AccountManager.getInstance().isLoaded());
        long id = MailFixture.save(fixture.account());
        // The account is deleted before the screen exists, so the launch intent names an id with
        // no account behind it.
        AccountManager.getInstance().deleteAccount(id);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ManualAccountSetupActivity.launchUpdateAccount(host, id);
        ManualAccountSetupActivity activity = Robolectric.buildActivity(ManualAccountSetupActivity.class,
                shadowOf(host).getNextStartedActivity()).create().get();
        assertTrue(activity.isFinishing());
    }

    /** Two accounts fail to log in; Settings in the first one's dialog edits that account. */
    @Test
    public void eachReloginDialogOpensTheEditScreenOfItsOwnAccount() throws Exception {
        fixture = new MailFixture();
        Wait.until("accounts loaded", () -> AccountManager.getInstance().isLoaded());
        long alice = MailFixture.save(fixture.account());
        long bob = MailFixture.save(fixture.bobAccount());

        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        AuthErrorManager.getInstance().registerListeners(host);
        AuthErrorManager.getInstance().notifyListeners(AuthErrorType.REFRESH_ERROR_AUTH_FAIL, alice);
        ConfirmDialog first = (ConfirmDialog) ShadowDialog.getLatestDialog();
        // A second failure arrives after the first dialog is captured, so the click below must
        // still use the first dialog's own account.
        AuthErrorManager.getInstance().notifyListeners(AuthErrorType.REFRESH_ERROR_AUTH_FAIL, bob);
        first.findViewById(R.id.btn1).performClick();
        // The -1 default makes a missing "accountId" extra fail the assert instead of matching.
        assertEquals(alice, shadowOf(host).getNextStartedActivity().getLongExtra("accountId", -1L));
    }
}
