/*
 * Opens the settings screen with one saved account and checks the version text in its footer. It
 * then clicks the About entry and builds the screen from the intent that was recorded. It checks
 * that this is the About screen, with its title and both images set.
 */
package com.syvafen.mail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvafen.mail.activity.settings.AboutActivity;
import com.syvafen.mail.activity.settings.SettingsMainActivity;

import account.AccountManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AboutTest {
    MailFixture fixture;

    @After
    public void stop() {
        if (fixture != null) fixture.stop();
    }

    @Test
    public void theSettingsFooterShowsTheVersionAndOpensAbout() throws Exception {
        fixture = new MailFixture();
        // Waits for the manager's load before saving the account.
        Wait.until("accounts loaded", () -> AccountManager.getInstance().isLoaded());
        MailFixture.save(fixture.account());

        Activity settings = Robolectric.buildActivity(SettingsMainActivity.class).setup().get();
        assertEquals("Version 1.0", ((TextView) settings.findViewById(R.id.version)).getText().toString());

        settings.findViewById(R.id.about).performClick();
        // Under Robolectric the click only records the intent, so the About screen is built from
        // that recorded intent.
        Intent next = shadowOf(settings).getNextStartedActivity();
        assertEquals(AboutActivity.class.getName(), next.getComponent().getClassName());
        Activity about = Robolectric.buildActivity(AboutActivity.class, next).setup().get();
        assertEquals("About", ((TextView) about.findViewById(R.id.titlebar_title)).getText().toString());
        // Both images must have a drawable, not just exist in the layout.
        assertNotNull(((ImageView) about.findViewById(R.id.logo)).getDrawable());
        assertNotNull(((ImageView) about.findViewById(R.id.name_image)).getDrawable());
    }
}
