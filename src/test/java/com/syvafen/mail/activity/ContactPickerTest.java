/*
 * Tests the contact picker and the address editor it uses. The first test seeds a sent mail on the
 * server and a phone contact. It checks that prefix and initials searches find both sources, then
 * turns a typed address into a chip and carries it back to the composer. The second test rebuilds
 * the picker from state saved before its first layout. In both, a blank composer's address tap
 * yields the picker intent, and the picker is built from it. The last two tests drive a lone
 * address editor.
 */
package com.syvafen.mail.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Date;
import java.util.Properties;

import jakarta.mail.Flags;
import jakarta.mail.Message;
import jakarta.mail.Session;
import jakarta.mail.internet.InternetAddress;
import jakarta.mail.internet.MimeMessage;
import java.util.List;

import account.ContactCache;
import account.LocalContactCache;
import app.attachment.ContactPagerAdapter;
import app.attachment.RecipientType;
import app.folder.MatchedAddress;
import app.mail.model.MailAddress;
import app.ui.ContactListFragment;
import com.syvafen.mail.MailFixture;
import com.syvafen.mail.R;
import com.syvafen.mail.Wait;
import com.syvafen.mail.widget.AddressContainerWithBlockClick;
import com.syvafen.mail.widget.ContactEditView;

import org.junit.After;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

// The app keeps its singletons in static fields (the phone contacts' observer among them), so the
// search, which needs a fresh one, runs first.
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
@RunWith(RobolectricTestRunner.class)
public class ContactPickerTest {
    MailFixture fixture;

    @After
    public void stop() {
        if (fixture != null) fixture.stop();
    }

    /**
     * Reads the adapter, not the drawn rows, so every result counts whether or not it is laid out;
     * each item is rebuilt as header@tail from its MatchedAddress fields.
     */
    static List<String> shown(ListView list) {
        List<String> addresses = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            MatchedAddress a = (MatchedAddress) list.getAdapter().getItem(i);
            addresses.add(a.mailAddressHeader + "@" + a.mailAddressTail);
        }
        return addresses;
    }

    @Test
    public void searchFindsMailAndPhoneContactsAndThePickerReturnsTheChoice() throws Exception {
        fixture = new MailFixture();
        // A mail alice sent earlier: the contact cache harvests the recipients of the Sent folder.
        MimeMessage sent = new MimeMessage(Session.getInstance(new Properties()));
        sent.setFrom(new InternetAddress(MailFixture.EMAIL));
        // The recipient has a UTF-8 encoded display name, and the later "wxm" search must find
        // this contact and no other through that name rather than the address.
        sent.setRecipient(Message.RecipientType.TO, new InternetAddress("wang@example.com", "王小明", "UTF-8"));
        sent.setSubject("Numbers");
        sent.setText("Please send the report.");
        sent.saveChanges();
        // The mail is appended straight into a "Sent Messages" folder, marked seen, before the
        // account is saved, so the first folder load and the contact harvest can find it.
        fixture.server.greenMail().getManagers().getImapHostManager()
                .createMailbox(fixture.server.greenMail().getUserManager().getUser(MailFixture.EMAIL), "Sent Messages")
                .appendMessage(sent, new Flags(Flags.Flag.SEEN), new Date());
        long id = ComposeScreen.account(fixture);
        // At least one harvested contact is waited for, and the seeded sent mail has a single
        // recipient.
        Wait.until("contacts from the sent mail", () -> ContactCache.getInstance(id).getContacts().size() >= 1);
        // The provider is registered under the contacts authority first and a change to the email
        // URI is announced after it, so the phone contact cache reloads from it; exactly one phone
        // contact is expected.
        Robolectric.setupContentProvider(PhoneContactsProvider.class, ContactsContract.AUTHORITY);
        RuntimeEnvironment.getApplication().getContentResolver()
                .notifyChange(ContactsContract.CommonDataKinds.Email.CONTENT_URI, null);
        Wait.until("the phone's contact", () -> LocalContactCache.getInstance().getContacts().size() == 1);

        MessageComposeActivity compose = ComposeScreen.blank(id);
        ((AddressContainerWithBlockClick) ComposeScreen.find(compose.listView, AddressContainerWithBlockClick.class))
                .getChildAt(0).performClick();
        Intent pick = shadowOf(compose).getNextStartedActivityForResult().intent;
        ContactActivity picker = Robolectric.buildActivity(ContactActivity.class, pick).setup().get();
        ContactListFragment to = ((ContactPagerAdapter) ((ViewPager) picker.findViewById(R.id.activity_contact_pager))
                .getAdapter()).getFirstFragment();
        View page = to.getView();
        EditText input = (EditText) ((android.view.ViewGroup) page.findViewById(R.id.fragment_contact_list_contact_editor)).getChildAt(0);
        ListView results = page.findViewById(R.id.fragment_contact_list_search_result_list);

        // "wa" is a prefix of both wang and walter, one from the sent mail and one from the phone,
        // so exactly two results must show.
        input.setText("wa");
        Wait.until("prefix results", () -> shown(results).size() == 2);
        assertTrue(shown(results).toString(), shown(results).contains("wang@example.com") && shown(results).contains("walter@phone.example"));
        // The initials search has to narrow the list to wang alone, with walter's entry dropping
        // out.
        input.setText("wxm");
        Wait.until("pinyin results", () -> shown(results).contains("wang@example.com") && shown(results).size() == 1);

        // Typing the separator after the address makes it a recipient chip.
        input.setText("carol@example.com");
        // The comma ends the typed address: the editor moves it out of the input into a chip, so
        // the input is expected to be empty.
        input.append(",");
        assertEquals("", input.getText().toString());
        // Confirming leaves a result code and intent on the picker, which are passed back by hand
        // against the pick intent, as the answer to the composer's request.
        picker.findViewById(R.id.titlebar_contact_choose_confirm_btn).performClick();
        shadowOf(compose).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        ArrayList<MailAddress> chosen = compose.adapter.getRecipients(RecipientType.TO);
        // Only the typed address comes back, because the search results were shown but never
        // picked.
        assertEquals(1, chosen.size());
        assertEquals("carol", chosen.get(0).getLocalPart());
    }

    @Test
    public void thePickerRestoredBeforeItsPagesWereMadeShowsThem() throws Exception {
        fixture = new MailFixture();
        long id = ComposeScreen.account(fixture);
        MessageComposeActivity compose = ComposeScreen.blank(id);
        ((AddressContainerWithBlockClick) ComposeScreen.find(compose.listView, AddressContainerWithBlockClick.class))
                .getChildAt(0).performClick();
        Intent pick = shadowOf(compose).getNextStartedActivityForResult().intent;
        // The picker is turned before its first layout: its state holds no page yet.
        Bundle saved = new Bundle();
        // The first picker is only created, never laid out, so its saved bundle holds no page
        // state; the second is built from that bundle through the full setup.
        Robolectric.buildActivity(ContactActivity.class, pick).create().saveInstanceState(saved);
        ContactActivity picker = Robolectric.buildActivity(ContactActivity.class, pick).setup(saved).get();
        ContactPagerAdapter pages = (ContactPagerAdapter) ((ViewPager) picker.findViewById(R.id.activity_contact_pager)).getAdapter();
        // The third page having a view shows that restoring from that bundle still creates the
        // pages beyond the first.
        assertNotNull(pages.getThirdFragment().getView());
    }

    @Test
    public void typedWordWithoutAnAtSignBeforeTheSeparatorAddsNoRecipient() {
        // The editor is built on its own with no activity around it, and its first child is the
        // text input.
        ContactEditView editor = new ContactEditView(RuntimeEnvironment.getApplication());
        ((EditText) editor.getChildAt(0)).setText("carol,");
        // Without an @ the word before the comma is not taken as an address, so nothing is added.
        assertEquals(0, editor.getAddedMailAddresses().size());
    }

    @Test
    public void theDeleteKeyOnTheEmptyInputRemovesOnlyTheLastRecipient() {
        ContactEditView editor = new ContactEditView(RuntimeEnvironment.getApplication());
        EditText input = (EditText) editor.getChildAt(0);
        // Each text ends with the separator, so the two addresses become chips in order: carol
        // first, then dave.
        input.setText("carol@example.com,");
        input.setText("dave@example.com,");
        // A full key press, down then up, on the now empty input must delete just the last chip,
        // dave, and leave carol.
        input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
        input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL));
        assertEquals(1, editor.getAddedMailAddresses().size());
        assertEquals("carol", editor.getAddedMailAddresses().get(0).getLocalPart());
    }
}
