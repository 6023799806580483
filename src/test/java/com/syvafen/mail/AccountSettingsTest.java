/*
 * Changes three settings through their screens and checks each one against what the manager or the
 * app settings hold afterwards. The first is one account's signature, saved with the title bar's
 * right button. The second is the bcc-to-self switch in the first list row. The third is the Wi-Fi
 * download switch on the main settings screen, which applies to all accounts.
 */
package com.syvafen.mail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;
import android.widget.ListView;

import com.syvafen.mail.activity.settings.SettingsMainActivity;
import com.syvafen.mail.activity.settings.UpdateAccountBccEmailAddrActivity;
import com.syvafen.mail.activity.settings.UpdateAccountSignActivity;
import com.syvafen.mail.widget.TitleBar;

import account.AccountManager;
import app.database.AppSettings;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AccountSettingsTest {
    MailFixture fixture;

    @After
    public void stop() {
        if (fixture != null) fixture.stop();
    }

    @Test
    public void theSignatureBccAndWifiSwitchWriteWhatTheyShow() throws Exception {
        fixture = new MailFixture();
        Wait.until("accounts loaded", () -> AccountManager.getInstance().isLoaded());
        long id = MailFixture.save(fixture.account());
        // A plain host activity, only so that the start intent of the signature screen can be
        // caught.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();

        // Signature of one account.
        UpdateAccountSignActivity.startForAccount(host, id);
        // The screen is built from the intent that startForAccount recorded on the host.
        Activity sign = Robolectric.buildActivity(UpdateAccountSignActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        ((EditText) sign.findViewById(R.id.edit_text)).setText("-- Alice");
        ((TitleBar) sign.findViewById(R.id.titlebar)).getRightBtn().performClick();
        assertEquals("-- Alice", AccountManager.getInstance().getAccountById(id).getSignature());

        // Bcc to myself.
        Activity bcc = Robolectric.buildActivity(UpdateAccountBccEmailAddrActivity.class).setup().get();
        ListView list = bcc.findViewById(R.id.list);
        // Item rows come after the header views, so the first item's position equals the header
        // count.
        int row = list.getHeaderViewsCount();
        // The row view is taken from the adapter directly, and its switch is clicked there.
        list.getAdapter().getView(row, null, list).findViewById(R.id.switch_button).performClick();
        assertEquals(MailFixture.EMAIL, AccountManager.getInstance().getAccountById(id).getBccAddress());

        // Wi-Fi auto download, for all accounts.
        boolean before = AppSettings.getInstance().isWifiAutoDownload();
        Activity settings = Robolectric.buildActivity(SettingsMainActivity.class).setup().get();
        settings.findViewById(R.id.wifi_auto_download_attach).findViewById(R.id.switch_btn).performClick();
        // The value is compared with the one read before the click, so the check holds whichever
        // way the switch started.
        assertNotEquals(before, AppSettings.getInstance().isWifiAutoDownload());
    }
}
