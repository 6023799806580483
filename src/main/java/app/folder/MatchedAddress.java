package app.folder;

import java.util.Locale;

/**
 * One contact found by a recipient search. level is how the query matched (0 exact sender, up to
 * 9); primary marks a hit in the account being written from. Equal by address; results sort
 * primary hits first, then by level, then by name.
 */
public class MatchedAddress implements Comparable<MatchedAddress> {

    public final Object tag;
    public final String displayName;
    public final String nicknameHint;
    public final String mailAddressHeader;
    public final String mailAddressTail;
    public final int level;
    public final boolean primary;

    public MatchedAddress(Object tag, String displayName, String nicknameHint, String mailAddressHeader, String mailAddressTail, int level, boolean primary) {
        this.tag = tag;
        this.displayName = displayName == null ? "" : displayName;
        this.nicknameHint = nicknameHint == null ? "" : nicknameHint;
        this.mailAddressHeader = mailAddressHeader;
        this.mailAddressTail = mailAddressTail;
        this.level = level;
        this.primary = primary;
    }

    private String key() {
        return (mailAddressHeader + "@" + mailAddressTail).toLowerCase(Locale.US);
    }

    @Override
    public boolean equals(Object o) {
        return this == o || (o instanceof MatchedAddress && ((MatchedAddress) o).key().equals(key()));
    }

    @Override
    public int hashCode() {
        return key().hashCode();
    }

    @Override
    public int compareTo(MatchedAddress other) {
        if (primary != other.primary) {
            return primary ? -1 : 1;
        }
        if (level != other.level) {
            return level < other.level ? -1 : 1;
        }
        String name = displayName.isEmpty() ? mailAddressHeader : displayName;
        String otherName = other.displayName.isEmpty() ? other.mailAddressHeader : other.displayName;
        return name.compareToIgnoreCase(otherName);
    }
}
