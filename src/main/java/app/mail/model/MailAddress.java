/*
 * Represents a mail address either as one unparsed string or as display name, local part and
 * domain, from which the full address string is built. The two shorter constructors route to the
 * four-argument one, which decides the form. CREATOR restores instances through a private
 * constructor that reads the four strings in writeToParcel's order. Equality and hashing compare
 * all four fields, so the same mailbox under two display names is unequal.
 */
package app.mail.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

/**
 * Immutable model class for representing a mail address.
 */
public final class MailAddress implements Parcelable {
    private final String address;
    private final String displayName;
    private final String localPart;
    private final String domain;

    public MailAddress(String address) {
        this(address, null, null, null);
    }

    public MailAddress(String displayName, String localPart, String domain) {
        this(null, displayName, localPart, domain);
    }

    public MailAddress(String address, String displayName, String localPart, String domain) {
        // The parts take precedence: the raw address is used only when the local part or domain is
        // missing, and then it must be non-empty or the constructor throws; e.g. ("x@y", "Ann",
        // "", "y") keeps "x@y" and drops the display name.
        if(TextUtils.isEmpty(localPart) || TextUtils.isEmpty(domain)) {
            if(TextUtils.isEmpty(address)) {
                throw new IllegalArgumentException("the argument for MailAddress is wrong!");
            } else {
                this.displayName = "";
                this.localPart = "";
                this.domain = "";
                this.address = address;
            }
        } else {
            if(displayName == null) this.displayName = ""; else this.displayName = displayName;
            this.localPart = localPart;
            this.domain = domain;
            this.address = (this.displayName + " <" + this.localPart + "@" + this.domain + ">").trim();
        }
    }

    public String getAddress() {
        return address;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getLocalPart() {
        return localPart;
    }

    public String getDomain() {
        return domain;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        } else if (o == null || !(o instanceof MailAddress)) {
            return false;
        } else {
            return ((MailAddress) o).address.equals(address)
                    && ((MailAddress) o).displayName.equals(displayName)
                    && ((MailAddress) o).localPart.equals(localPart)
                    && ((MailAddress) o).domain.equals(domain);
        }
    }

    @Override
    public int hashCode() {
        // The int sum may wrap on overflow, and Integer.hashCode returns the value itself.
        return Integer.valueOf(address.hashCode() + displayName.hashCode() + localPart.hashCode() + domain.hashCode()).hashCode();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(address);
        out.writeString(displayName);
        out.writeString(localPart);
        out.writeString(domain);
    }

    public static final Parcelable.Creator<MailAddress> CREATOR = new Creator<MailAddress>() {

        @Override
        public MailAddress createFromParcel(Parcel source) {
            return new MailAddress(source);
        }

        @Override
        public MailAddress[] newArray(int size) {
            return new MailAddress[size];
        }
    };

    private MailAddress(Parcel in) {
        address = in.readString();
        displayName = in.readString();
        localPart = in.readString();
        domain = in.readString();
    }
}
