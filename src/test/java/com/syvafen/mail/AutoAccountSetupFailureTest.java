/*
 * Drives the automatic account setup through two failures. First a wrong password against the
 * fixture's server must show the setup error dialog with the mismatch message and save no account.
 * Then the IMAP entry for example.com is pointed at a port where nothing listens, and the right
 * password must open the manual setup screen, carrying the address and password in the intent's
 * extras.
 */
package com.syvafen.mail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import java.net.ServerSocket;

import com.syvafen.mail.activity.AutoAccountSetupActivity;
import com.syvafen.mail.activity.ManualAccountSetupActivity;
import app.dialog.AccountSetupErrorDialog;

import java.util.Collections;

import account.AccountManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import rpcserver.RpcServerStandIn;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ManagedDialogShadow.class)
public class AutoAccountSetupFailureTest {
    MailFixture fixture;
    RpcServerStandIn rpc;

    @After
    public void stop() {
        if (rpc != null) rpc.stop();
        if (fixture != null) fixture.stop();
    }

    @Test
    public void aWrongPasswordShowsTheLoginErrorAndAnUnreachableServerOpensTheManualScreen() throws Exception {
        fixture = new MailFixture();
        rpc = RpcServerStandIn.start(8089, null);
        AutoAccountSetupActivity activity = AutoAccountSetupTest.login(rpc, MailFixture.EMAIL, "wrong", fixture.server.imapPort(),
                fixture.server.smtpPort());
        // The dialog is checked by type, because the latest dialog may be a different one while
        // setup runs.
        Wait.until("the error dialog", () -> ShadowDialog.getLatestDialog() instanceof AccountSetupErrorDialog);
        TextView prompt = ShadowDialog.getLatestDialog().findViewById(R.id.prompt);
        assertEquals(activity.getString(R.string.account_setup_login_name_password_mismatch_error),
                prompt.getText().toString());
        // A failed login must not leave a saved account.
        assertTrue(AccountManager.getInstance().getAccounts().isEmpty());

        int closed;
        // Binding port 0 makes the system pick a free port; closing the socket right away leaves
        // that port with nothing listening on it.
        try (ServerSocket socket = new ServerSocket(0)) {
            closed = socket.getLocalPort();
        }
        // The IMAP server now names the closed port, so this attempt can fail only because the
        // server cannot be reached.
        rpc.addServer("example.com", "imap", "127.0.0.1", Collections.singletonMap("nossl", closed));
        ((EditText) activity.findViewById(R.id.password_input)).setText(MailFixture.PASSWORD);
        activity.findViewById(R.id.login_btn).performClick();
        Wait.until("the manual screen", () -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(ManualAccountSetupActivity.class.getName(), started.getComponent().getClassName());
        // The manual screen gets the typed address and password as the extras "emailAddr" and
        // "password", so the user need not type them again.
        assertEquals(MailFixture.EMAIL, started.getStringExtra("emailAddr"));
        assertEquals(MailFixture.PASSWORD, started.getStringExtra("password"));
    }
}
