/*
 * Robolectric tests of the add-account path of ManualAccountSetupActivity. fillIn builds the
 * screen with the intent an add flow passes, with the address and password as extras, and types in
 * the fixture's local IMAP and SMTP ports with encryption off. One test presses save and checks
 * the stored port and the servers uploaded to an RPC listener. The other leaves the receive server
 * empty and checks that nothing starts. stop() closes the RPC listener before the fixture.
 */
package com.syvafen.mail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.syvafen.mail.activity.ManualAccountSetupActivity;

import java.util.Map;

import account.AccountManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import rpcserver.RpcServerStandIn;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ManagedDialogShadow.class)
public class ManualAccountSetupTest {
    MailFixture fixture;
    /**
     * Only the saving test starts it, so it stays null in the other test.
     */
    RpcServerStandIn rpc;

    @After
    public void stop() {
        // The null checks let both tests share one @After whatever they started.
        if (rpc != null) rpc.stop();
        if (fixture != null) fixture.stop();
    }

    /**
     * Shared with ManualAccountEditTest; String.valueOf lets int ports be typed like any text.
     */
    static void type(Activity activity, int id, Object text) {
        ((EditText) activity.findViewById(id)).setText(String.valueOf(text));
    }

    /** The add screen as AutoAccountSetupActivity opens it, filled in for the local server. */
    ManualAccountSetupActivity fillIn(String receiveServer) throws Exception {
        Wait.until("accounts loaded", () -> AccountManager.getInstance().isLoaded());
        // setAction replaces ACTION_MAIN, so the screen sees the action "addAccount" along with
        // the address and password extras.
        Intent intent = new Intent(Intent.ACTION_MAIN).setAction("addAccount")
                .putExtra("emailAddr", MailFixture.EMAIL).putExtra("password", MailFixture.PASSWORD);
        ManualAccountSetupActivity activity = Robolectric.buildActivity(ManualAccountSetupActivity.class, intent)
                .setup().get();
        type(activity, R.id.receive_server_addr_input, receiveServer);
        ((CheckBox) activity.findViewById(R.id.receive_server_encryption_checkbox)).setChecked(false);
        type(activity, R.id.receive_server_port_input, fixture.server.imapPort());
        type(activity, R.id.send_server_addr_input, "127.0.0.1");
        ((CheckBox) activity.findViewById(R.id.send_server_encryption_checkbox)).setChecked(false);
        type(activity, R.id.send_server_port_input, fixture.server.smtpPort());
        return activity;
    }

    @Test
    public void checksBothServersSavesTheAccountAndUploadsItsServers() throws Exception {
        fixture = new MailFixture();
        // The saving test later reads the uploaded servers back from this listener.
        rpc = RpcServerStandIn.start(8089, null);
        ManualAccountSetupActivity activity = fillIn("127.0.0.1");
        activity.findViewById(R.id.titlebar_right_btn).performClick();
        // Checking both servers and saving end with the screen finishing, so the result is read
        // only after that.
        Wait.until("the result", activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The -1 default makes a missing "accountId" extra fail the lookup and the assert after
        // it.
        long id = shadowOf(activity).getResultIntent().getLongExtra("accountId", -1);
        assertEquals(fixture.server.imapPort(), AccountManager.getInstance().getAccountById(id).getReceiveServerPort());
        // The upload may arrive after the screen has finished, so it gets its own wait.
        Wait.until("the upload", () -> rpc.getServers("example.com") != null);
        Map<?, ?> imap = (Map<?, ?>) rpc.getServers("example.com").get("imap");
        // The upload nests as protocol, then host, then "ports", keyed by whether SSL is used.
        Map<?, ?> ports = (Map<?, ?>) ((Map<?, ?>) imap.get("127.0.0.1")).get("ports");
        assertEquals(fixture.server.imapPort(), ports.get("nossl"));
    }

    @Test
    public void anEmptyServerFieldShowsTheInputErrorAndChecksNothing() throws Exception {
        fixture = new MailFixture();
        // An empty receive server is the field expected to fail input checking.
        ManualAccountSetupActivity activity = fillIn("");
        activity.findViewById(R.id.titlebar_right_btn).performClick();
        // The toast's text view is found by R.id.text inside the toast's own view.
        TextView toast = ShadowToast.getLatestToast().getView().findViewById(R.id.text);
        assertEquals(activity.getString(R.string.input_error), toast.getText().toString());
        // Focus moves to the empty field so it can be corrected.
        assertTrue(activity.findViewById(R.id.receive_server_addr_input).hasFocus());
        // No dialog means no server check was started.
        assertNull("no server check starts", ShadowDialog.getLatestDialog());
    }
}
