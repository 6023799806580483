/*
 * Sets a PIN from the settings and checks that it then locks a protected screen. Each screen is
 * built through open, which keeps its controller, so the test can later pause and stop them all as
 * if the app went to the background. A PIN screen is reached from the intent the previous screen
 * started. Digits are typed by clicking keys found by resource name. After a wrong PIN the prompt
 * stays open and protection is still required; the right PIN finishes the prompt and lifts the
 * lock.
 */
package com.syvafen.mail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.syvafen.mail.activity.PasswordProtectionActivity;
import com.syvafen.mail.activity.settings.AccountNotifyListActivity;
import com.syvafen.mail.activity.settings.SettingsMainActivity;
import com.syvafen.mail.activity.settings.UpdateAccountPasswordActivity;
import com.syvafen.mail.helper.AppLockManager;

import account.AccountManager;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class AppLockTest {
    MailFixture fixture;
    /**
     * Controllers of every screen built by open, in the order they were built.
     */
    final List<ActivityController<?>> open = new ArrayList<>();

    @After
    public void stop() {
        if (fixture != null) fixture.stop();
    }

    <T extends Activity> T open(Class<T> type, Intent intent) throws Exception {
        // setup brings the activity to resumed and visible; its controller is kept for the
        // background step.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        open.add(controller);
        Wait.idle(100);
        return controller.get();
    }

    /** Opens the PIN screen that {@code from} started and types the digits on its keys. */
    static PasswordProtectionActivity typePin(PasswordProtectionActivity pin, String digits) throws Exception {
        for (char c : digits.toCharArray()) {
            pin.findViewById(pin.getResources().getIdentifier("key_" + c, "id", pin.getPackageName())).performClick();
        }
        Wait.idle(100);
        return pin;
    }

    /**
     * Fails unless from started a PIN screen, which is then built and kept like any other screen.
     */
    PasswordProtectionActivity nextPinScreen(Activity from) throws Exception {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(PasswordProtectionActivity.class.getName(), next.getComponent().getClassName());
        return open(PasswordProtectionActivity.class, next);
    }

    @Test
    public void aPinSetInSettingsLocksAProtectedScreenUntilTheRightPinIsTyped() throws Exception {
        fixture = new MailFixture();
        Wait.until("accounts loaded", () -> AccountManager.getInstance().isLoaded());
        long id = MailFixture.save(fixture.account());

        // Settings, "set password": the PIN twice, then every account is protected.
        Activity settings = open(SettingsMainActivity.class, null);
        settings.findViewById(R.id.setup_passwd).performClick();
        // The PIN is typed once on each of two screens, and the first screen starts the second.
        PasswordProtectionActivity first = typePin(nextPinScreen(settings), "1234");
        PasswordProtectionActivity second = typePin(nextPinScreen(first), "1234");
        assertTrue(AppLockManager.INSTANCE.hasPassword());
        // Setting the PIN also turns protection on for the saved account, and the last PIN screen
        // goes on to the account password screen.
        assertTrue(AccountManager.getInstance().getAccountById(id).isPasswordEnabled());
        assertEquals(UpdateAccountPasswordActivity.class.getName(),
                shadowOf(second).getNextStartedActivity().getComponent().getClassName());

        // The app goes to the background; then a protected screen starts.
        for (ActivityController<?> c : open) c.pause().stop();
        // This screen is built after every earlier one was paused and stopped, so it starts as if
        // from the background and must start a PIN prompt.
        Activity notify = open(AccountNotifyListActivity.class, null);
        PasswordProtectionActivity prompt = nextPinScreen(notify);
        assertEquals("the prompt confirms the PIN", 1, prompt.getIntent().getIntExtra("key_mode", -1));

        typePin(prompt, "9999");
        // A wrong PIN leaves the prompt open, and the stored PIN still verifies.
        assertFalse(prompt.isFinishing());
        assertTrue("a wrong PIN keeps the lock", AppLockManager.INSTANCE.isProtectionRequired());
        assertTrue(AppLockManager.INSTANCE.verifyPassword("1234"));

        // The same prompt takes the right PIN after the wrong one, without being rebuilt.
        typePin(prompt, "1234");
        assertTrue(prompt.isFinishing());
        assertFalse("the right PIN opens it", AppLockManager.INSTANCE.isProtectionRequired());
    }
}
