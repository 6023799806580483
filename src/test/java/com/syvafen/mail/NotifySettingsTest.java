/*
 * Robolectric test that switching the sound off on the notification settings header reaches the
 * account's database row. It saves an account with sound on, clicks the switch on a freshly built
 * screen, then reads the accounts back through AccountManager's private loadAccountsFromDb, as at
 * app start, and rebuilds the screen to check what it shows.
 */
package com.syvafen.mail;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import com.syvafen.mail.activity.settings.AccountNotifyListActivity;

import account.AccountManager;
import app.mail.model.Account;
import app.mail.model.MutableAccount;

import java.lang.reflect.Method;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NotifySettingsTest {
    MailFixture fixture;

    @After
    public void stop() {
        if (fixture != null) fixture.stop();
    }

    /**
     * Builds a new settings screen on each call, so the switch shows the stored value, not one
     * left over from an earlier click.
     */
    static View soundSwitch() throws Exception {
        Activity screen = Robolectric.buildActivity(AccountNotifyListActivity.class).setup().get();
        ListView list = screen.findViewById(R.id.list);
        View header = list.getAdapter().getView(0, null, list);
        return header.findViewById(R.id.button_sound_wrapper).findViewById(R.id.switch_button);
    }

    /** The accounts as the app reads them from its database when it starts. */
    @SuppressWarnings("unchecked")
    static List<Account> accountsOnDisk() throws Exception {
        // Looked up by name with reflection because the method is private; invoke(null) works only
        // while it stays static.
        Method load = AccountManager.class.getDeclaredMethod("loadAccountsFromDb");
        load.setAccessible(true);
        return (List<Account>) load.invoke(null);
    }

    @Test
    public void turningTheSoundOffIsKeptAfterARestart() throws Exception {
        fixture = new MailFixture();
        Wait.until("accounts loaded", () -> AccountManager.getInstance().isLoaded());
        MutableAccount settings = fixture.account();
        // Sound starts on, so the click below turns it off.
        settings.soundEnabled = true;
        MailFixture.save(settings);

        View sound = soundSwitch();
        assertTrue(sound.isSelected());
        sound.performClick();
        // Waits for the write, since the row may be stored after the click returns; get(0) is the
        // one account saved here.
        Wait.until("the account row written", () -> !accountsOnDisk().get(0).isSoundEnabled());
        // Vibration keeps the value it was saved with; the sound click changes nothing else.
        assertTrue(accountsOnDisk().get(0).isVibrateEnabled() == settings.vibrateEnabled);
        assertFalse("the reopened screen shows it off", soundSwitch().isSelected());
    }
}
