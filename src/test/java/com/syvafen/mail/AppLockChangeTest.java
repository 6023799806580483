/*
 * With a PIN already set, walks the settings screens through changing the PIN and then clearing
 * it. The set-password entry first asks for the current PIN and then opens the password screen. On
 * that screen, the new-password entry asks for the new PIN on two screens in turn. Each screen is
 * built from the intent the previous one started. The test then checks that only the new PIN
 * verifies, and that clearing removes it and finishes the screen.
 */
package com.syvafen.mail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.syvafen.mail.activity.PasswordProtectionActivity;
import com.syvafen.mail.activity.settings.SetPasswordMainActivity;
import com.syvafen.mail.activity.settings.SettingsMainActivity;
import com.syvafen.mail.helper.AppLockManager;

import account.AccountManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppLockChangeTest {
    MailFixture fixture;

    @After
    public void stop() {
        if (fixture != null) fixture.stop();
    }

    /**
     * Fails unless the last activity that from started is of the given type, builds that activity
     * from its intent, and waits idle before returning it.
     */
    static <T extends Activity> T next(Activity from, Class<T> type) throws Exception {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        T activity = Robolectric.buildActivity(type, next).setup().get();
        Wait.idle(100);
        return activity;
    }

    static PasswordProtectionActivity typePin(PasswordProtectionActivity pin, String digits) throws Exception {
        for (char c : digits.toCharArray()) {
            // Each digit clicks the key whose id is key_ followed by that digit, found by name in
            // the app's resources.
            pin.findViewById(pin.getResources().getIdentifier("key_" + c, "id", pin.getPackageName())).performClick();
        }
        Wait.idle(100);
        return pin;
    }

    @Test
    public void withThePinTheSettingsChangeItThenTurnItOff() throws Exception {
        fixture = new MailFixture();
        Wait.until("accounts loaded", () -> AccountManager.getInstance().isLoaded());
        MailFixture.save(fixture.account());
        AppLockManager.INSTANCE.setPassword("1234");

        Activity settings = Robolectric.buildActivity(SettingsMainActivity.class).setup().get();
        settings.findViewById(R.id.setup_passwd).performClick();
        PasswordProtectionActivity confirm = next(settings, PasswordProtectionActivity.class);
        // key_mode 1 is the mode that confirms the current PIN before the password screen opens.
        assertEquals(1, confirm.getIntent().getIntExtra("key_mode", -1));
        SetPasswordMainActivity main = next(typePin(confirm, "1234"), SetPasswordMainActivity.class);

        main.findViewById(R.id.new_passwd).performClick();
        PasswordProtectionActivity setup = typePin(next(main, PasswordProtectionActivity.class), "5678");
        // The new PIN is typed on two screens in turn before it is checked.
        typePin(next(setup, PasswordProtectionActivity.class), "5678");
        assertTrue(AppLockManager.INSTANCE.verifyPassword("5678"));
        assertFalse(AppLockManager.INSTANCE.verifyPassword("1234"));

        main.findViewById(R.id.clear).performClick();
        assertFalse(AppLockManager.INSTANCE.hasPassword());
        assertTrue(main.isFinishing());
    }
}
