/*
 * Exercises the per-account PIN lock through UpdateAccountPasswordActivity. The all-accounts
 * switch turns protection on for both saved accounts, and then one account's own row switch turns
 * it off again. Afterwards promptFor opens a screen for each account to see whether the lock asks
 * for the PIN.
 */
package com.syvafen.mail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.syvafen.mail.activity.PasswordProtectionActivity;
import com.syvafen.mail.activity.settings.UpdateAccountNotifyActivity;
import com.syvafen.mail.activity.settings.UpdateAccountPasswordActivity;
import com.syvafen.mail.helper.AppLockManager;

import account.AccountManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The lock's account switches: all accounts at once, then one account left unprotected. */
@RunWith(RobolectricTestRunner.class)
public class LockSwitchTest {
    /**
     * Set inside the test, so stop checks for null in case the test failed before creating it.
     */
    MailFixture fixture;

    @After
    public void stop() {
        if (fixture != null) fixture.stop();
    }

    /** Starts a screen of the account after the app was in the background; the PIN screen it asks for, or null. */
    static Intent promptFor(long accountId) throws Exception {
        Intent open = new Intent(RuntimeEnvironment.getApplication(), UpdateAccountNotifyActivity.class);
        open.putExtra("account_id", accountId);
        // setup runs the screen up to resumed; a PIN screen that it asks for shows up as its next
        // started activity.
        ActivityController<UpdateAccountNotifyActivity> screen = Robolectric.buildActivity(UpdateAccountNotifyActivity.class, open).setup();
        Wait.idle(100);
        Intent next = shadowOf(screen.get()).getNextStartedActivity();
        // Pausing and stopping the screen leaves no screen in front, so each call starts from the
        // same background state.
        screen.pause().stop();
        return next;
    }

    @Test
    public void theAllAccountsSwitchProtectsBothAndOneCanBeLeftOut() throws Exception {
        fixture = new MailFixture();
        Wait.until("accounts loaded", () -> AccountManager.getInstance().isLoaded());
        long alice = MailFixture.save(fixture.account());
        long bob = MailFixture.save(fixture.bobAccount());
        AppLockManager.INSTANCE.setPassword("1234");

        ActivityController<UpdateAccountPasswordActivity> controller = Robolectric.buildActivity(UpdateAccountPasswordActivity.class).setup();
        Activity screen = controller.get();
        // The all_accounts switch sets password protection on every saved account at once.
        screen.findViewById(R.id.all_accounts).findViewById(R.id.switch_button).performClick();
        assertTrue(AccountManager.getInstance().getAccountById(alice).isPasswordEnabled());
        assertTrue(AccountManager.getInstance().getAccountById(bob).isPasswordEnabled());

        // Gives the list time to redraw with both account rows switched on before a row is used.
        Wait.idle(200);
        ListView list = screen.findViewById(R.id.list);
        // The first account's row, redrawn with the new state.
        list.getAdapter().getView(list.getHeaderViewsCount(), null, list).findViewById(R.id.switch_button).performClick();
        assertFalse(AccountManager.getInstance().getAccountById(alice).isPasswordEnabled());
        assertTrue(AccountManager.getInstance().getAccountById(bob).isPasswordEnabled());
        Wait.idle(200);
        // With one account left out, the all-accounts switch no longer shows as selected.
        assertFalse(screen.findViewById(R.id.all_accounts).findViewById(R.id.switch_button).isSelected());
        controller.pause().stop();

        // The first account, now unprotected, opens its screen with no PIN prompt; the second
        // account still gets PasswordProtectionActivity.
        assertNull("alice's screens open at once", promptFor(alice));
        Intent prompt = promptFor(bob);
        assertEquals(PasswordProtectionActivity.class.getName(), prompt.getComponent().getClassName());
    }
}
