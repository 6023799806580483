package app.folder;

/**
 * One row of a contact group: a contact, or (pinned) the separator of the letter its contacts sort
 * under. nicknameHint is the pinyin spelling of the display name, if any; mailAddressHeader and
 * mailAddressTail are the local part and the domain.
 */
public class ContactItem {

    public final boolean pinned;
    public final String letter;
    public final String displayName;
    public final String nicknameHint;
    public final String mailAddressHeader;
    public final String mailAddressTail;

    /**
     * A contact. A null letter is taken from the nicknameHint, the display name or the local
     * part: its first character upper-cased when it is a letter A-Z, else "#".
     */
    public ContactItem(String letter, String displayName, String nicknameHint, String mailAddressHeader, String mailAddressTail) {
        this.pinned = false;
        this.displayName = displayName == null ? "" : displayName;
        this.nicknameHint = nicknameHint == null ? "" : nicknameHint;
        this.mailAddressHeader = mailAddressHeader;
        this.mailAddressTail = mailAddressTail;
        this.letter = letter != null ? letter : letterOf(getSortKey());
    }

    /**
     * The separator of one letter.
     */
    ContactItem(String letter) {
        this.pinned = true;
        this.letter = letter;
        this.displayName = "";
        this.nicknameHint = "";
        this.mailAddressHeader = "";
        this.mailAddressTail = "";
    }

    /**
     * The pinyin spelling if there is one, else the display name, else the local part.
     */
    String getSortKey() {
        if (!nicknameHint.isEmpty()) {
            return nicknameHint;
        }
        if (!displayName.isEmpty()) {
            return displayName;
        }
        return mailAddressHeader == null ? "" : mailAddressHeader;
    }

    private static String letterOf(String key) {
        if (!key.isEmpty()) {
            char c = Character.toUpperCase(key.charAt(0));
            if (c >= 'A' && c <= 'Z') {
                return String.valueOf(c);
            }
        }
        return "#";
    }
}
