package app.mail.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A null name becomes "" and a null list an empty one; the list is copied both on the way in and
 * on the way out.
 */
public final class MailboxGroup {
    private final String name;
    private final List<ImapMessageRef> mailboxes;

    public MailboxGroup(String name, List<ImapMessageRef> mailboxes) {
        if (name == null) {
            this.name = "";
        } else {
            this.name = name;
        }

        if (mailboxes == null) {
            this.mailboxes = new ArrayList<>();
        } else {
            this.mailboxes = new ArrayList<>(mailboxes);
        }

    }

    public String getName() {
        return name;
    }

    public List<ImapMessageRef> getMailboxes() {
        return new ArrayList<>(mailboxes);
    }
}
