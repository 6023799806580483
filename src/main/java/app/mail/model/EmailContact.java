package app.mail.model;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * Model class stores information about an email contact.
 */
public final class EmailContact {
    private final long rowId;
    private final String localPart;
    private final String domain;
    private final String displayName;
    private final Set<String> aliases;
    private final long lastSyncTime;
    private final Set<String> labels;
    private final String note;

    /**
     * An empty localPart or domain is rejected. Both are lower-cased with Locale.US so the result
     * does not depend on the device locale.
     */
    public EmailContact(long rowId, String localPart, String domain, String displayName, Set<String> aliases, long lastSyncTime, Set<String> labels, String note) {
        this.rowId = rowId;
        if(TextUtils.isEmpty(localPart)) throw new IllegalArgumentException("emailAddrHeader is empty!");
        this.localPart = localPart.toLowerCase(Locale.US);
        if(TextUtils.isEmpty(domain)) throw new IllegalArgumentException("emailAddrTail is empty!");
        this.domain = domain.toLowerCase(Locale.US);
        if(displayName == null) this.displayName = ""; else this.displayName = displayName;
        // The incoming set is copied, so later changes by the caller do not reach this object.
        if(aliases == null) this.aliases = new HashSet<>(); else this.aliases = new HashSet<>(aliases);
        if(lastSyncTime < 0) this.lastSyncTime = 0; else this.lastSyncTime = lastSyncTime;
        if(labels == null) this.labels = new HashSet<>(); else this.labels = new HashSet<>(labels);
        if(note == null) this.note = ""; else this.note = note;
    }

    public String getLocalPart() {
        return localPart;
    }

    public String getDomain() {
        return domain;
    }

    public String getDisplayName() {
        return displayName;
    }

    public Set<String> getAliases() {
        return new HashSet<>(aliases);
    }

    public long getLastSyncTime() {
        return lastSyncTime;
    }

    /**
     * Labels are returned as a new list built from a HashSet, so their order is unspecified.
     */
    public List<String> getLabels() {
        return new ArrayList<>(labels);
    }

    public String getNote() {
        return note;
    }

    /**
     * Equality uses rowId and the lower-cased address parts, so "Bob" and "bob" at the same row
     * are equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        } else if (o == null || !(o instanceof EmailContact)) {
            return false;
        } else {
            return ((EmailContact) o).rowId == rowId
                && ((EmailContact) o).localPart.equals(localPart)
                && ((EmailContact) o).domain.equals(domain);
        }
    }

    /**
     * The sum of the same fields as equals, summed as a long before hashing.
     */
    @Override
    public int hashCode() {
        return Long.valueOf(rowId + localPart.hashCode() + domain.hashCode()).hashCode();
    }
}
