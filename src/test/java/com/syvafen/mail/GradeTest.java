/*
 * Clicks the rate entry in settings twice. The first click runs with no app able to show the store
 * page: it must start nothing and show the grade_fail toast. The second runs after a resolver is
 * registered for the view intent, and that intent must start. The fixture's account is saved only
 * after accounts have loaded, before settings opens.
 */
package com.syvafen.mail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.widget.TextView;

import com.syvafen.mail.activity.settings.SettingsMainActivity;

import account.AccountManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GradeTest {
    MailFixture fixture;

    @After
    public void stop() {
        if (fixture != null) fixture.stop();
    }

    @Test
    public void rateOpensTheMarketPageOrSaysNoStoreWasFound() throws Exception {
        fixture = new MailFixture();
        Wait.until("accounts loaded", () -> AccountManager.getInstance().isLoaded());
        MailFixture.save(fixture.account());
        Activity settings = Robolectric.buildActivity(SettingsMainActivity.class).setup().get();

        // No market app: nothing starts, the toast says so.
        settings.findViewById(R.id.grade).performClick();
        // With no activity resolving the page, no intent is started at all.
        assertNull(shadowOf(settings).getNextStartedActivity());
        // The toast's text is read from the text view inside its view, not from the toast itself.
        TextView toast = ShadowToast.getLatestToast().getView().findViewById(R.id.text);
        assertEquals(settings.getString(R.string.grade_fail), toast.getText().toString());

        // A market app resolves the page: it is opened.
        Uri page = Uri.parse("market://details?id=" + settings.getPackageName());
        ResolveInfo market = new ResolveInfo();
        market.activityInfo = new ActivityInfo();
        market.activityInfo.packageName = "store.example";
        market.activityInfo.name = "store.example.Details";
        // Registering a ResolveInfo for this exact intent makes it resolvable, which turns the
        // next click from the toast into starting the view.
        shadowOf(settings.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, page), market);
        settings.findViewById(R.id.grade).performClick();
        Intent view = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(page, view.getData());
    }
}
