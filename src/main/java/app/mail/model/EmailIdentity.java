package app.mail.model;

import android.text.TextUtils;

/**
 * Model class stores information about an email identity.
 */
public final class EmailIdentity {
    private final String localPart;
    private final String domain;
    private final String displayName;
    private final long correspondingTime;

    /**
     * An empty localPart or domain throws. A null displayName becomes "" and a negative
     * correspondingTime (the date of the mail it was seen in) becomes 0.
     */
    public EmailIdentity(String localPart, String domain, String displayName, long correspondingTime) {
        if(TextUtils.isEmpty(localPart)) throw new IllegalArgumentException("emailAddrHeader is empty!");
        this.localPart = localPart;
        if(TextUtils.isEmpty(domain)) throw new IllegalArgumentException("emailAddrTail is empty!");
        this.domain = domain;
        if(displayName == null) this.displayName = ""; else this.displayName = displayName;
        if(correspondingTime < 0) this.correspondingTime = 0; else this.correspondingTime = correspondingTime;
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

    public long getCorrespondingTime() {
        return correspondingTime;
    }

    /**
     * Only the address parts count; displayName and correspondingTime do not affect equality.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        } else if (o == null || !(o instanceof EmailIdentity)) {
            return false;
        } else {
            return ((EmailIdentity) o).localPart.equals(localPart)
                    && ((EmailIdentity) o).domain.equals(domain);
        }
    }

    @Override
    public int hashCode() {
        // The int sum can wrap on overflow before it is widened to a long.
        return Long.valueOf(localPart.hashCode() + domain.hashCode()).hashCode();
    }
}
