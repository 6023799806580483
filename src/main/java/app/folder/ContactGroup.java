package app.folder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The contacts of one account (or, for id -10, of the phone) under the group title name. sort()
 * orders them by letter and puts a pinned separator row before each letter; "#" comes last. Groups
 * sort by title, with the phone's group last.
 */
public class ContactGroup implements Comparable<ContactGroup> {

    public final String name;
    public final long accountId;
    private final List<ContactItem> contacts = new ArrayList<ContactItem>();
    private final List<String> letters = new ArrayList<String>();

    public ContactGroup(String name, long accountId) {
        this.name = name == null ? "" : name;
        this.accountId = accountId;
    }

    public void addContact(ContactItem contact) {
        contacts.add(contact);
    }

    /**
     * The rows, separators included once sort() has run.
     */
    public List<ContactItem> getContacts() {
        return contacts;
    }

    /**
     * The contacts without the separators.
     */
    public int getContactCount() {
        int count = 0;
        for (ContactItem contact : contacts) {
            if (!contact.pinned) {
                count++;
            }
        }
        return count;
    }

    public String[] getLetters() {
        return letters.toArray(new String[letters.size()]);
    }

    /**
     * The row of the letter's separator, or -1 when no contact sorts under it.
     */
    public int getLetterIndex(String letter) {
        for (int i = 0; i < contacts.size(); i++) {
            ContactItem contact = contacts.get(i);
            if (contact.pinned && contact.letter.equals(letter)) {
                return i;
            }
        }
        return -1;
    }

    public void sort() {
        List<ContactItem> items = new ArrayList<ContactItem>();
        for (ContactItem contact : contacts) {
            if (!contact.pinned) {
                items.add(contact);
            }
        }
        Collections.sort(items, new Comparator<ContactItem>() {
            @Override
            public int compare(ContactItem lhs, ContactItem rhs) {
                boolean lo = "#".equals(lhs.letter);
                boolean ro = "#".equals(rhs.letter);
                if (lo != ro) {
                    return lo ? 1 : -1;
                }
                int c = lhs.letter.compareTo(rhs.letter);
                if (c != 0) {
                    return c;
                }
                return lhs.getSortKey().compareToIgnoreCase(rhs.getSortKey());
            }
        });
        contacts.clear();
        letters.clear();
        for (ContactItem contact : items) {
            if (letters.isEmpty() || !letters.get(letters.size() - 1).equals(contact.letter)) {
                letters.add(contact.letter);
                contacts.add(new ContactItem(contact.letter));
            }
            contacts.add(contact);
        }
    }

    @Override
    public int compareTo(ContactGroup other) {
        boolean local = accountId == -10L;
        boolean otherLocal = other.accountId == -10L;
        if (local != otherLocal) {
            return local ? 1 : -1;
        }
        return name.compareToIgnoreCase(other.name);
    }
}
