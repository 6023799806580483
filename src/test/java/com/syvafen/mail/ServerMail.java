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

    /** The message with this subject in the folder, or null. */
    static StoredMessage find(MailFixture fixture, String folder, String subject) throws Exception {
        MailFolder box = folder(fixture, folder);
        if (box == null) return null;
        for (StoredMessage message : box.getMessages()) {
            if (subject.equals(message.getMimeMessage().getSubject())) return message;
        }
        return null;
    }
}
