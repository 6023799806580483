/*
 * Checks that an account's notification sound can be chosen in the picker, is stored on the
 * account, and is then shown. A fake media-store provider answers with one sound row, and the
 * shadow media player gets info for that sound's URI so it can be loaded. An account is saved with
 * sound on, and its folder cache is refreshed until an INBOX exists. The sound row's click only
 * records an intent, so the picker is built from that intent. A Chime row is picked and confirmed
 * with the title bar's right button. Afterwards the account's stored URI and a newly built list
 * row are checked.
 */
package com.syvafen.mail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.syvafen.mail.activity.settings.AccountNotifyListActivity;
import com.syvafen.mail.activity.settings.UpdateAccountNotifyActivity;
import com.syvafen.mail.widget.TitleBar;

import account.AccountManager;
import account.FolderCache;
import app.mail.model.FolderType;
import app.mail.model.MutableAccount;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** The notification sound of one account: picked from the system's sounds, stored and shown. */
@RunWith(RobolectricTestRunner.class)
public class RingtoneTest {
    /**
     * The last path segment, 7, is the same id the provider's row returns in its "_id" column.
     */
    static final String CHIME = "content://media/internal/audio/media/7";
    MailFixture fixture;

    @After
    public void stop() {
        // The fixture is still null when the test fails before creating it, so it is stopped only
        // if it exists.
        if (fixture != null) fixture.stop();
    }

    /**
     * The media store with one notification sound, "Chime" (id 7), as the system's provider answers
     * (the player knows it from the test's media info).
     */
    public static class Sounds extends ContentProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The columns follow whatever projection the caller asks for, and any path outside
            // "/internal/" gets an empty cursor.
            MatrixCursor c = new MatrixCursor(projection);
            if (uri.getPath().startsWith("/internal/")) {
                Object[] row = new Object[projection.length];
                for (int i = 0; i < row.length; i++) {
                    // Each requested column is filled by name: "_id" gets 7L, "title_key" gets
                    // "chime", and every other column gets "Chime". So a projection {_id, title,
                    // title_key} yields the row {7, "Chime", "chime"}.
                    row[i] = projection[i].equals("_id") ? (Object) 7L : projection[i].equals("title_key") ? "chime" : "Chime";
                }
                c.addRow(row);
            }
            return c;
        }

        /**
         * The remaining provider methods do nothing: creation reports success, the type is null
         * and writes change no rows.
         */
        public boolean onCreate() { return true; }
        public String getType(Uri uri) { return null; }
        public Uri insert(Uri uri, ContentValues v) { return null; }
        public int delete(Uri uri, String s, String[] a) { return 0; }
        public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    /**
     * Builds a new notification list screen on each call, so every call shows the account as it is
     * stored at that moment. Row 0 is taken, which assumes the saved account is listed first.
     */
    static View soundRow() {
        Activity screen = Robolectric.buildActivity(AccountNotifyListActivity.class).setup().get();
        ListView list = screen.findViewById(R.id.list);
        return list.getAdapter().getView(0, null, list).findViewById(R.id.button_notification_sound_wrapper);
    }

    @Test
    public void aChosenSoundIsStoredForTheAccountAndShown() throws Exception {
        // Registered under the "media" authority before the fixture starts, so the app's queries
        // for system sounds reach this provider.
        Robolectric.setupContentProvider(Sounds.class, "media");
        // The info is a 1000 ms duration with no preparation delay, which lets the shadow player
        // open the chime's URI.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(), Uri.parse(CHIME)),
                new ShadowMediaPlayer.MediaInfo(1000, 0));
        fixture = new MailFixture();
        Wait.until("accounts loaded", () -> AccountManager.getInstance().isLoaded());
        MutableAccount settings = fixture.account();
        // Sound must be on, or the sound row is not enabled, as asserted below.
        settings.soundEnabled = true;
        long id = MailFixture.save(settings);
        // The folder list is loaded before the settings screen opens, and the wait ends once an
        // INBOX is known.
        FolderCache.getInstance(id).requestRefresh();
        Wait.until("the folders", () -> !FolderCache.getInstance(id).getFoldersByType(FolderType.INBOX).isEmpty());

        View row = soundRow();
        assertTrue(row.isEnabled());
        row.performClick();
        // The click only queues the next intent on the row's activity. The picker is then driven
        // by building it from that intent.
        Activity from = (Activity) row.getContext();
        Activity picker = Robolectric.buildActivity(UpdateAccountNotifyActivity.class,
                shadowOf(from).getNextStartedActivity()).setup().get();
        ListView sounds = picker.findViewById(R.id.list);
        // The chime is read at adapter position 1, so the picker must list one row before the
        // provider's sounds.
        View chime = sounds.getAdapter().getView(1, null, sounds);
        assertEquals("Chime", ((TextView) chime.findViewById(R.id.name)).getText().toString());
        // Selecting the row is not enough: the title bar's right button confirms the choice and
        // should finish the picker.
        chime.findViewById(R.id.click_section).performClick();
        ((TitleBar) picker.findViewById(R.id.titlebar)).getRightBtn().performClick();

        assertTrue(picker.isFinishing());
        assertEquals(CHIME, AccountManager.getInstance().getAccountById(id).getNotificationSoundUri());
        // A fresh list screen is built here, so the label comes from the stored account rather
        // than from the old view.
        assertEquals("Chime", ((TextView) soundRow().findViewById(R.id.content)).getText().toString());
    }
}
