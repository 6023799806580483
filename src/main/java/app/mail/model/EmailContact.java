/*
 * Holds one contact known to an account: the address split into local part and domain, a display
 * name, nickname pinyins, old nicknames, a nickname hint and a corresponding time. Both address
 * parts are lower-cased on entry, which lets equals and hashCode treat addresses
 * case-insensitively within an account. Incoming sets are copied, and the set and list getters
 * return fresh copies, so nothing outside can change the stored collections.
 */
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
    private final long accountId;
    private final String localPart;
    private final String domain;
    private final String displayName;
    private final Set<String> nicknamePinyins;
    private final long correspondingTime;
    private final Set<String> oldNicknames;
    private final String nicknameHint;

    public EmailContact(long accountId, String localPart, String domain, String displayName, Set<String> nicknamePinyins, long correspondingTime, Set<String> oldNicknames, String nicknameHint) {
        this.accountId = accountId;
        if(TextUtils.isEmpty(localPart)) throw new IllegalArgumentException("emailAddrHeader is empty!");
        // Locale.US keeps the lower-casing independent of the device locale, so for example "I"
        // always becomes "i" and not a locale-specific letter.
        this.localPart = localPart.toLowerCase(Locale.US);
        if(TextUtils.isEmpty(domain)) throw new IllegalArgumentException("emailAddrTail is empty!");
        this.domain = domain.toLowerCase(Locale.US);
        if(displayName == null) this.displayName = ""; else this.displayName = displayName;
        // Copying into a new HashSet detaches the stored set from the caller's set and drops
        // duplicates.
        if(nicknamePinyins == null) this.nicknamePinyins = new HashSet<>(); else this.nicknamePinyins = new HashSet<>(nicknamePinyins);
        if(correspondingTime < 0) this.correspondingTime = 0; else this.correspondingTime = correspondingTime;
        if(oldNicknames == null) this.oldNicknames = new HashSet<>(); else this.oldNicknames = new HashSet<>(oldNicknames);
        if(nicknameHint == null) this.nicknameHint = ""; else this.nicknameHint = nicknameHint;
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

    public Set<String> getNicknamePinyins() {
        return new HashSet<>(nicknamePinyins);
    }

    public long getCorrespondingTime() {
        return correspondingTime;
    }

    /**
     * Old nicknames are returned as a new list built from a HashSet, so their order is unspecified.
     */
    public List<String> getOldNicknames() {
        return new ArrayList<>(oldNicknames);
    }

    public String getNicknameHint() {
        return nicknameHint;
    }

    /**
     * Equality uses accountId and the lower-cased address parts, so "Bob" and "bob" in the same
     * account are equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        } else if (o == null || !(o instanceof EmailContact)) {
            return false;
        } else {
            return ((EmailContact) o).accountId == accountId
                && ((EmailContact) o).localPart.equals(localPart)
                && ((EmailContact) o).domain.equals(domain);
        }
    }

    @Override
    public int hashCode() {
        // Summing the lower-cased parts keeps hashes consistent with equals; e.g. accountId 1,
        // localPart hash 10 and domain hash 20 give the long 31, which hashes to 31.
        return Long.valueOf(accountId + localPart.hashCode() + domain.hashCode()).hashCode();
    }
}
