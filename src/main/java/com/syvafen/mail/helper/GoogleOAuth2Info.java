/*
 * Holds the refresh token, the access token and an optional lifetime in seconds, and carries them
 * through a Parcel. The Parcel constructor reads the three fields in the same order that
 * writeToParcel writes them, so a change on one side needs the same change on the other.
 */
package com.syvafen.mail.helper;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The tokens of a Google sign-in: the refresh token, the access token and how long the access
 * token lasts.
 */
public final class GoogleOAuth2Info implements Parcelable {
    public static final Parcelable.Creator CREATOR = new TokenInfoCreator();

    private final String refreshToken;
    private final String accessToken;
    /**
     * Boxed so that an unknown lifetime can be null. writeValue and readValue keep that null
     * through the Parcel, where writeLong and readLong could not.
     */
    private final Long expiresInSeconds;

    public GoogleOAuth2Info(String refreshToken, String accessToken, Long expiresInSeconds) {
        this.refreshToken = refreshToken;
        this.accessToken = accessToken;
        this.expiresInSeconds = expiresInSeconds;
    }

    GoogleOAuth2Info(Parcel source) {
        refreshToken = source.readString();
        accessToken = source.readString();
        expiresInSeconds = (Long) source.readValue(Long.class.getClassLoader());
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public String getAccessToken() {
        return accessToken;
    }

    /** 0 when the lifetime is not known. */
    public long getExpiresInSeconds() {
        // Unboxing a null Long would throw, so the null check comes first and turns an unknown
        // lifetime into 0.
        return expiresInSeconds == null ? 0L : expiresInSeconds;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(refreshToken);
        dest.writeString(accessToken);
        dest.writeValue(expiresInSeconds);
    }
}
