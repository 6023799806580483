package app.mail.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A fetched message: its merged HTML and its parts. A null html becomes "" and a null list an
 * empty one; the list is copied both on the way in and on the way out.
 */
public final class MailboxGroup {
    private final String html;
    private final List<ImapMessageRef> parts;

    public MailboxGroup(String html, List<ImapMessageRef> parts) {
        if (html == null) {
            this.html = "";
        } else {
            this.html = html;
        }

        if (parts == null) {
            this.parts = new ArrayList<>();
        } else {
            this.parts = new ArrayList<>(parts);
        }

    }

    public String getHtml() {
        return html;
    }

    public List<ImapMessageRef> getParts() {
        return new ArrayList<>(parts);
    }
}
