/*
 * Checks how outside intents reach the compose screen through ShareProxyActivity. With no account
 * saved, a share first starts account setup for a result. Once setup reports an account id,
 * compose is started with the shared recipients, subject, text and file path. A later mailto link
 * with an account present goes straight to compose, with its query fields decoded. A second case
 * checks that comma-separated mailto recipients are all kept.
 */
package com.syvafen.mail;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.syvafen.mail.activity.AutoAccountSetupActivity;
import com.syvafen.mail.activity.MessageComposeActivity;
import com.syvafen.mail.activity.ShareProxyActivity;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import account.AccountManager;
import app.mail.model.MailAddress;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class ShareIntoTheAppTest {
    MailFixture fixture;

    @After
    public void stop() {
        if (fixture != null) fixture.stop();
    }

    /**
     * Rebuilds "local@domain" strings from the MailAddress list in the extra, dropping display
     * names. It throws if the extra is absent, because the loop needs a list.
     */
    static List<String> addresses(Intent compose, String key) {
        List<String> result = new ArrayList<>();
        for (MailAddress address : compose.<MailAddress>getParcelableArrayListExtra(key)) {
            result.add(address.getLocalPart() + "@" + address.getDomain());
        }
        return result;
    }

    @Test
    public void aShareWithNoAccountRunsSetupFirstAndAMailtoLinkOpensComposeFilledIn() throws Exception {
        fixture = new MailFixture();
        Wait.until("accounts loaded", () -> AccountManager.getInstance().isLoaded());
        // The photo's three bytes are arbitrary; only its path is checked.
        File photo = new File(System.getProperty("java.io.tmpdir"), "share-photo.jpg");
        Files.write(photo.toPath(), new byte[]{1, 2, 3});
        // One EXTRA_EMAIL entry is not an address, and the compose intent must carry only bob's.
        Intent send = new Intent(Intent.ACTION_SEND).setType("image/jpeg")
                .putExtra(Intent.EXTRA_EMAIL, new String[]{"bob@example.com", "not an address"})
                .putExtra(Intent.EXTRA_SUBJECT, "A photo")
                .putExtra(Intent.EXTRA_TEXT, "See the photo.")
                .putExtra(Intent.EXTRA_STREAM, Uri.fromFile(photo));
        ActivityController<ShareProxyActivity> controller = Robolectric.buildActivity(ShareProxyActivity.class, send)
                .setup();
        ShadowActivity share = shadowOf(controller.get());
        // No account is saved yet, so the proxy's first step is the setup screen, started for a
        // result.
        ShadowActivity.IntentForResult setup = share.getNextStartedActivityForResult();
        assertEquals(AutoAccountSetupActivity.class.getName(), setup.intent.getComponent().getClassName());

        long id = MailFixture.save(fixture.account());
        // Saving an account and handing back RESULT_OK with its id stands for a finished setup.
        // The compose intent is only started after this result.
        share.receiveResult(setup.intent, Activity.RESULT_OK, new Intent().putExtra("accountId", id));
        Intent compose = share.getNextStartedActivity();
        assertEquals(MessageComposeActivity.class.getName(), compose.getComponent().getClassName());
        assertEquals(id, compose.getLongExtra("intent_extra_key_account_id", -1));
        assertEquals(Arrays.asList("bob@example.com"), addresses(compose, "intent_extra_key_pre_to_addresses"));
        assertEquals("A photo", compose.getStringExtra("intent_extra_key_pre_subject"));
        assertEquals("See the photo.", compose.getStringExtra("intent_extra_key_pre_content"));
        // The file URI from EXTRA_STREAM arrives at compose as a plain file path.
        assertEquals(Arrays.asList(photo.getPath()),
                compose.getStringArrayListExtra("intent_extra_key_pre_attachment_paths"));

        Intent mailto = new Intent(Intent.ACTION_VIEW,
                Uri.parse("mailto:bob@example.com?cc=carol@example.com&bcc=dan@example.com&subject=Lunch%20on%20Friday&body=At%20noon%3F"));
        // An account now exists, so no setup step comes first, and compose carries the same saved
        // id.
        ShareProxyActivity link = Robolectric.buildActivity(ShareProxyActivity.class, mailto).setup().get();
        compose = shadowOf(link).getNextStartedActivity();
        assertEquals(id, compose.getLongExtra("intent_extra_key_account_id", -1));
        assertEquals(Arrays.asList("bob@example.com"), addresses(compose, "intent_extra_key_pre_to_addresses"));
        assertEquals(Arrays.asList("carol@example.com"), addresses(compose, "intent_extra_key_pre_cc_addresses"));
        assertEquals(Arrays.asList("dan@example.com"), addresses(compose, "intent_extra_key_pre_bcc_addresses"));
        assertEquals("Lunch on Friday", compose.getStringExtra("intent_extra_key_pre_subject"));
        assertEquals("At noon?", compose.getStringExtra("intent_extra_key_pre_content"));
    }

    /** A mailto link may list several recipients, separated by commas. */
    @Test
    public void aMailtoLinkWithSeveralRecipientsKeepsThemAll() throws Exception {
        fixture = new MailFixture();
        Wait.until("accounts loaded", () -> AccountManager.getInstance().isLoaded());
        MailFixture.save(fixture.account());
        // The mailto path holds two addresses separated by a comma, and both must reach the To
        // list in order.
        Intent mailto = new Intent(Intent.ACTION_VIEW, Uri.parse("mailto:bob@example.com,carol@example.com"));
        Intent compose = shadowOf(Robolectric.buildActivity(ShareProxyActivity.class, mailto).setup().get())
                .getNextStartedActivity();
        assertEquals(Arrays.asList("bob@example.com", "carol@example.com"),
                addresses(compose, "intent_extra_key_pre_to_addresses"));
    }
}
