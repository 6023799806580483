package com.syvafen.mail;

import com.icegreen.greenmail.store.MailFolder;
import com.icegreen.greenmail.store.StoredMessage;

/** What the fixture's server holds for alice. */
final class ServerMail {
    private ServerMail() {
    }

    static MailFolder folder(MailFixture fixture, String name) throws Exception {
        return fixture.server.greenMail().getManagers().getImapHostManager()
                .getFolder(fixture.server.greenMail().getUserManager().getUser(MailFixture.EMAIL), name);
    }

    /** How many mails Bob's inbox on the server holds. */
    static int atBobs(MailFixture fixture) throws Exception {
        return fixture.server.greenMail().getManagers().getImapHostManager()
                .getInbox(fixture.server.greenMail().getUserManager().getUser("bob@example.com")).getMessageCount();
    }

    /** A copy of the folder's messages: the server's own list changes while a test reads it. */
    static java.util.List<StoredMessage> messages(MailFolder box) {
        return new java.util.ArrayList<>(box.getMessages());
    }

    /** The message with this subject in the folder, or null. */
    static StoredMessage find(MailFixture fixture, String folder, String subject) throws Exception {
        MailFolder box = folder(fixture, folder);
        if (box == null) return null;
        for (StoredMessage message : messages(box)) {
            if (subject.equals(message.getMimeMessage().getSubject())) return message;
        }
        return null;
    }
}
