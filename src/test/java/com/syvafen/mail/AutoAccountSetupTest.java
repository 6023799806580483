package com.syvafen.mail;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;

import com.syvafen.mail.activity.AutoAccountSetupActivity;
import com.syvafen.mail.activity.MainActivity;

import java.util.Collections;

import account.AccountManager;
import app.mail.model.Account;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import rpcserver.RpcServerStandIn;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ManagedDialogShadow.class)
public class AutoAccountSetupTest {
    MailFixture fixture;
    RpcServerStandIn rpc;

    @After
    public void stop() {
        if (rpc != null) rpc.stop();
        if (fixture != null) fixture.stop();
    }

    /** Lets the RPC stand-in name the given ports for example.com, and logs in on the automatic setup screen. */
    static AutoAccountSetupActivity login(RpcServerStandIn rpc, String email, String password, int imapPort, int smtpPort)
            throws Exception {
        // Both entries use the "nossl" key, so the app is told of plain connections to the given
        // local ports.
        rpc.addServer("example.com", "imap", "127.0.0.1", Collections.singletonMap("nossl", imapPort));
        rpc.addServer("example.com", "smtp", "127.0.0.1", Collections.singletonMap("nossl", smtpPort));
        // The screen is built only after the account manager has loaded, so it does not act on an
        // account list that is still empty.
        Wait.until("accounts loaded", () -> AccountManager.getInstance().isLoaded());
        AutoAccountSetupActivity activity = Robolectric.buildActivity(AutoAccountSetupActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.email_addr_input)).setText(email);
        ((EditText) activity.findViewById(R.id.password_input)).setText(password);
        ((CheckBox) activity.findViewById(R.id.agree_privacy_policy_checkbox)).setChecked(true);
        activity.findViewById(R.id.login_btn).performClick();
        // Returns right after the click; callers wait for the dialog or the next screen
        // themselves.
        return activity;
    }

    @Test
    public void serversFromTheRpcStandInSaveTheAccountAndOpenTheMainScreen() throws Exception {
        fixture = new MailFixture();
        rpc = RpcServerStandIn.start(8089, null);
        AutoAccountSetupActivity activity = login(rpc, MailFixture.EMAIL, MailFixture.PASSWORD, fixture.server.imapPort(),
                fixture.server.smtpPort());
        Wait.until("MainActivity", () -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        // The fresh run starts with no accounts, so the saved one is at index 0, and its port
        // shows the RPC answer was used.
        Account saved = AccountManager.getInstance().getAccounts().get(0);
        assertEquals(fixture.server.imapPort(), saved.getReceiveServerPort());
    }
}
