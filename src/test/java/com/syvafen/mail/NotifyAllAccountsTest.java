/*
 * Robolectric tests of the notification settings that apply to every account. header() builds a
 * fresh settings screen and returns its list's first row, so each call shows the settings as
 * saved. The first test flips vibration and picks a sound through UpdateAccountNotifyActivity,
 * then checks both accounts and a newly built header. The second builds the sound picker from an
 * "all accounts" intent after a per-account start has run, and checks that the choice still goes
 * to both accounts.
 */
package com.syvafen.mail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.syvafen.mail.activity.settings.AccountNotifyListActivity;
import com.syvafen.mail.activity.settings.UpdateAccountNotifyActivity;
import com.syvafen.mail.widget.TitleBar;

import account.AccountManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** The header of the notification settings sets vibration and the sound of every account at once. */
@RunWith(RobolectricTestRunner.class)
public class NotifyAllAccountsTest {
    MailFixture fixture;

    @After
    public void stop() {
        if (fixture != null) fixture.stop();
    }

    /**
     * Each call builds a new AccountNotifyListActivity, so it reflects what was saved instead of
     * the state of an earlier view.
     */
    static View header() {
        Activity screen = Robolectric.buildActivity(AccountNotifyListActivity.class).setup().get();
        ListView list = screen.findViewById(R.id.list);
        // Position 0 of the list's adapter is the header row that holds the all-accounts controls.
        return list.getAdapter().getView(0, null, list);
    }

    @Test
    public void vibrationAndTheSoundOfAllAccounts() throws Exception {
        // Registers RingtoneTest.Sounds under the "media" authority so the picker has sounds to
        // list.
        Robolectric.setupContentProvider(RingtoneTest.Sounds.class, "media");
        // Gives the CHIME URI a 1000 ms media entry, so playing it in the picker has something to
        // open.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(),
                Uri.parse(RingtoneTest.CHIME)), new ShadowMediaPlayer.MediaInfo(1000, 0));
        fixture = new MailFixture();
        Wait.until("accounts loaded", () -> AccountManager.getInstance().isLoaded());
        long alice = MailFixture.save(fixture.account());
        long bob = MailFixture.save(fixture.bobAccount());
        AccountManager accounts = AccountManager.getInstance();

        // Vibration.
        View vibration = header().findViewById(R.id.button_vibration_wrapper).findViewById(R.id.switch_button);
        // The state shown before the click; every check after the click must differ from it.
        boolean before = vibration.isSelected();
        vibration.performClick();
        // Both accounts flip, not only the first.
        assertNotEquals(before, accounts.getAccountById(alice).isVibrateEnabled());
        assertNotEquals(before, accounts.getAccountById(bob).isVibrateEnabled());
        // A newly built header must show the new state too.
        assertNotEquals(before, header().findViewById(R.id.button_vibration_wrapper).findViewById(R.id.switch_button).isSelected());

        // One sound for all.
        View sound = header().findViewById(R.id.button_notification_sound_wrapper);
        sound.performClick();
        // The header row's context is the settings screen, whose shadow holds the intent that the
        // click started.
        Activity picker = Robolectric.buildActivity(UpdateAccountNotifyActivity.class,
                shadowOf((Activity) sound.getContext()).getNextStartedActivity()).setup().get();
        ListView sounds = picker.findViewById(R.id.list);
        // Row 1 is the sound the asserts expect to be CHIME; the click goes to the row's
        // click_section.
        sounds.getAdapter().getView(1, null, sounds).findViewById(R.id.click_section).performClick();
        ((TitleBar) picker.findViewById(R.id.titlebar)).getRightBtn().performClick();
        // The title bar's right button has saved the choice to every account.
        assertEquals(RingtoneTest.CHIME, accounts.getAccountById(alice).getNotificationSoundUri());
        assertEquals(RingtoneTest.CHIME, accounts.getAccountById(bob).getNotificationSoundUri());
        TextView shown = header().findViewById(R.id.button_notification_sound_wrapper).findViewById(R.id.content);
        // The rebuilt header shows the chosen sound by its title.
        assertEquals("Chime", shown.getText().toString());
    }

    /** The sound screen for all accounts, brought back in a fresh process, still saves to all. */
    @Test
    public void theSoundForAllAccountsIsSavedAfterTheScreenIsRecreated() throws Exception {
        // Only the provider is needed here; nothing is played.
        Robolectric.setupContentProvider(RingtoneTest.Sounds.class, "media");
        fixture = new MailFixture();
        Wait.until("accounts loaded", () -> AccountManager.getInstance().isLoaded());
        long alice = MailFixture.save(fixture.account());
        long bob = MailFixture.save(fixture.bobAccount());
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // Only the intent is used; it is kept and the picker is built from it further down.
        UpdateAccountNotifyActivity.startForAll(host, null);
        Intent forAll = shadowOf(host).getNextStartedActivity();
        // A fresh process holds the start methods' static default, as after startForAccount.
        UpdateAccountNotifyActivity.startForAccount(host, alice, null);

        // The picker is built from the all-accounts intent after the per-account start, so it must
        // take its mode from that intent.
        Activity picker = Robolectric.buildActivity(UpdateAccountNotifyActivity.class, forAll).setup().get();
        ListView sounds = picker.findViewById(R.id.list);
        sounds.getAdapter().getView(1, null, sounds).findViewById(R.id.click_section).performClick();
        ((TitleBar) picker.findViewById(R.id.titlebar)).getRightBtn().performClick();
        // Both accounts get the sound, so the mode came from the intent and not from the static
        // default.
        assertEquals(RingtoneTest.CHIME, AccountManager.getInstance().getAccountById(alice).getNotificationSoundUri());
        assertEquals(RingtoneTest.CHIME, AccountManager.getInstance().getAccountById(bob).getNotificationSoundUri());
    }
}
