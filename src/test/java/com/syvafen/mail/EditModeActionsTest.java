/*
 * Drives the main screen's edit mode against a MailFixture. A long press selects one INBOX row,
 * then the star, read and move buttons act on it. The result is checked in the server's own
 * message store through GreenMail. Flag changes and the move both finish after the clicks return,
 * so each check polls; the move is given 30 seconds.
 */
package com.syvafen.mail;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;

import com.syvafen.mail.activity.MainActivity;

import java.util.List;

import jakarta.mail.Flags;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EditModeActionsTest {
    MailFixture fixture;

    @After
    public void stop() {
        if (fixture != null) fixture.stop();
    }

    /** The server's flags of the INBOX message with this subject. */
    Flags flags(String subject) throws Exception {
        // Looks up the fixture's user on the GreenMail server, then scans that user's INBOX. It
        // returns the flags of the first message whose subject matches, or null when none does.
        com.icegreen.greenmail.user.GreenMailUser user = fixture.server.greenMail().getUserManager().getUser(MailFixture.EMAIL);
        for (com.icegreen.greenmail.store.StoredMessage m : ServerMail.messages(fixture.server.greenMail().getManagers().getImapHostManager().getInbox(user))) {
            if (subject.equals(m.getMimeMessage().getSubject())) return m.getFlags();
        }
        return null;
    }

    @Test
    public void starReadAndMoveReachTheServer() throws Exception {
        fixture = new MailFixture();
        MainActivity main = MainScreenTest.openInbox(fixture);
        ListView list = main.findViewById(R.id.message_list);
        // Position 2 is the row whose flags and final folder are checked below as the Quarterly
        // report message.
        EditModeTest.longPress(list, 2);
        main.findViewById(R.id.star_btn).performClick();
        main.findViewById(R.id.read_btn).performClick();
        // Both flags are polled together, since the two clicks may reach the server at different
        // times.
        Wait.until("the star and the read flag on the server", () -> flags("Quarterly report").contains(Flags.Flag.FLAGGED)
                && flags("Quarterly report").contains(Flags.Flag.SEEN));

        main.findViewById(R.id.move_btn).performClick();
        ListView targets = main.findViewById(R.id.move_list);
        List<String> names = MainScreenTest.subjects(targets);
        int trash = -1;
        // Takes the index of the last move target whose name contains Trash; trash keeps -1 when
        // no name matches.
        for (int i = 0; i < names.size(); i++) if (names.get(i).contains("Trash")) trash = i;
        targets.performItemClick(null, trash, trash);
        // Success is two INBOX messages remaining on the server, with the moved subject alone in
        // Trash.
        Wait.until("the move on the server", 30000, () -> MainScreenTest.serverSubjects(fixture, "INBOX").size() == 2);
        assertEquals("[Quarterly report]", MainScreenTest.serverSubjects(fixture, "Trash").toString());
    }
}
