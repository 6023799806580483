/*
 * Holds one folder of an account with its row id, server name, separator, FolderType and sync
 * flag. getName asks the FolderType for a localized name and falls back to the server name, so
 * special folders show translated names while NORMAL ones show the server's name. Identity rests
 * on rowId and accountId only.
 */
package app.mail.model;

import android.text.TextUtils;

/**
 * Model class stores information on a mail folder in an account.
 */
public final class MailFolder {
    private final long rowId;
    private final long accountId;
    private final String serverName;
    private final String separator;
    private final FolderType folderType;
    private final boolean syncEnabled;

    /**
     * serverName must be non-empty and folderType non-null. A null separator becomes "".
     */
    public MailFolder(long rowId, long accountId, String serverName, String separator, FolderType folderType, boolean syncEnabled) {
        this.rowId = rowId;
        this.accountId = accountId;
        if(TextUtils.isEmpty(serverName)) throw new IllegalArgumentException("serverName is empty!");
        this.serverName = serverName;
        if(separator == null) this.separator = ""; else this.separator = separator;
        if(folderType == null) throw new IllegalArgumentException("type is null!");
        this.folderType = folderType;
        this.syncEnabled = syncEnabled;
    }

    public long getRowId() {
        return rowId;
    }

    public long getAccountId() {
        return accountId;
    }

    public String getName() {
        String localizedName = folderType.getLocalizedName();
        // Example: an INBOX folder shows the localized inbox string whatever its server name,
        // while a NORMAL folder named "Projects" gets null from getLocalizedName and shows
        // "Projects".
        return TextUtils.isEmpty(localizedName) ? serverName : localizedName;
    }

    public String getServerName() {
        return serverName;
    }

    public String getSeparator() {
        return separator;
    }

    public FolderType getFolderType() {
        return folderType;
    }

    public boolean isSyncEnabled() {
        return syncEnabled;
    }

    /**
     * Identity is rowId plus accountId only; names, separator, type and sync flag are ignored.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        } else if (o == null || !(o instanceof MailFolder)) {
            return false;
        } else {
            return ((MailFolder) o).rowId == rowId
                && ((MailFolder) o).accountId == accountId;
        }
    }

    @Override
    public int hashCode() {
        // Adding the two ids lets different folders share a hash; e.g. rowId 3 with accountId 4
        // and rowId 4 with accountId 3 both hash to 7, while equals still tells them apart.
        return Long.valueOf(rowId + accountId).hashCode();
    }
}
