/*
 * Builds the settings screen for a saved account, checks one row's text colour against the light
 * resource, then switches the theme while the screen is paused and checks that on resume the same
 * row shows the night colour and AppSettings holds theme id 1. The fixture field lets the @After
 * method stop the fixture whatever happened in the test.
 */
package com.syvafen.mail;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.TextView;

import com.syvafen.mail.activity.settings.SettingsMainActivity;

import account.AccountManager;
import app.database.AppSettings;
import app.theme.ThemeManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ThemeTest {
    MailFixture fixture;

    @After
    public void stop() {
        // Null when the test failed before creating the fixture, so the guard keeps teardown from
        // adding a NullPointerException to the real failure.
        if (fixture != null) fixture.stop();
    }

    @Test
    public void switchingToNightRedrawsTheSettingsInNightColours() throws Exception {
        fixture = new MailFixture();
        // The fixture's account is saved only after AccountManager reports that it has loaded.
        Wait.until("accounts loaded", () -> AccountManager.getInstance().isLoaded());
        MailFixture.save(fixture.account());
        ActivityController<SettingsMainActivity> controller = Robolectric.buildActivity(SettingsMainActivity.class).setup();
        Activity settings = controller.get();
        // The row view is found once and kept. The later assertion reads this same object, so it
        // shows that the existing view was recoloured on resume.
        TextView row = settings.findViewById(R.id.setup_passwd).findViewById(R.id.name);
        assertEquals(settings.getResources().getColor(R.color.listitem_settings_tag_text_color_theme_l), row.getCurrentTextColor());

        // The main screen's theme button: light -> dark -> night.
        controller.pause();
        // The theme moves to 2 before 1, so night is reached after dark. The last assertion
        // confirms that 1 is the id AppSettings keeps.
        ThemeManager.getInstance().setTheme(2);
        ThemeManager.getInstance().setTheme(1);
        controller.resume();
        assertEquals(settings.getResources().getColor(R.color.listitem_settings_tag_text_color_theme_n), row.getCurrentTextColor());
        assertEquals(1, AppSettings.getInstance().getThemeId());
    }
}
