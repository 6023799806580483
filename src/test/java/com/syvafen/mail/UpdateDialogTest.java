/*
 * Tests MainActivity's update prompt while an RpcServerStandIn announces version "2.0". The static
 * helpers start MainActivity with a fixed start intent, return the ConfirmDialog now showing, and
 * wait for AppUpdateManager's check to finish; UpdateInstallTest reuses the last two. The test
 * expects Later to hide the prompt for the rest of that screen while a new MainActivity shows it
 * again, and Ignore to keep the next start from showing it.
 */
package com.syvafen.mail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Dialog;

import com.syvafen.mail.activity.MainActivity;
import com.syvafen.mail.helper.AppUpdateManager;

import account.AccountManager;
import app.dialog.ConfirmDialog;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import rpcserver.RpcServerStandIn;

/** MainActivity's daily update check and its Ignore/Later/Install dialog. */
@RunWith(RobolectricTestRunner.class)
public class UpdateDialogTest {
    MailFixture fixture;
    RpcServerStandIn rpc;

    @After
    public void stop() {
        if (rpc != null) rpc.stop();
        if (fixture != null) fixture.stop();
    }

    static ActivityController<MainActivity> startMain() {
        return Robolectric.buildActivity(MainActivity.class, MainActivity.createStartIntent(
                RuntimeEnvironment.getApplication(), -1000, -1000)).setup();
    }

    /** The update dialog on screen, or null. */
    static ConfirmDialog updateDialog() {
        // ShadowDialog returns dialogs shown during the test, including closed ones, so isShowing
        // filters for the one still up. The first match wins.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof ConfirmDialog && d.isShowing()) return (ConfirmDialog) d;
        }
        return null;
    }

    /** Starts MainActivity with the fixture's account; its first resume runs the daily check. */
    static ActivityController<MainActivity> checked(MailFixture fixture) throws Exception {
        Wait.until("accounts loaded", () -> AccountManager.getInstance().isLoaded());
        MailFixture.save(fixture.account());
        ActivityController<MainActivity> main = startMain();
        // The check counts as finished only when a check time has been recorded and no check is
        // still running.
        Wait.until("the daily check", () -> AppUpdateManager.getInstance().getLastCheckTime() > 0
                && !AppUpdateManager.getInstance().isChecking());
        return main;
    }

    @Test
    public void laterAsksAgainAtTheNextStartIgnoreNeverAgain() throws Exception {
        fixture = new MailFixture();
        rpc = RpcServerStandIn.start(8089, null);
        rpc.setUpdate(2, "2.0", "http://127.0.0.1:1/app.apk", "Faster sync.");
        ActivityController<MainActivity> main = checked(fixture);

        // The dialog is looked for only on a second resume, after the check started by the first
        // resume has finished.
        main.pause().resume();
        ConfirmDialog dialog = updateDialog();
        MainActivity activity = main.get();
        assertEquals(activity.getString(R.string.update_dialog_message, "2.0", "Faster sync."),
                ((android.widget.TextView) dialog.findViewById(R.id.title)).getText().toString());
        // By the trailing comments, btn1 is Later and btn0 is Ignore; UpdateInstallTest uses btn2
        // for Install.
        dialog.findViewById(R.id.btn1).performClick(); // Later
        main.pause().resume();
        assertNull("Later: not again on this screen", updateDialog());

        // A new MainActivity plays the next start. After Later the dialog must come back, or the
        // next line fails with a NullPointerException.
        startMain();
        updateDialog().findViewById(R.id.btn0).performClick(); // Ignore
        startMain();
        assertNull("Ignore: not at the next start", updateDialog());
    }
}
