/*
 * Names a folder by its server name, separator string and FolderType, with no account or row id;
 * it defines no equals or hashCode, so two locators compare only by reference.
 */
package app.mail.model;

import android.text.TextUtils;

/**
 * Immutable model class for folder identification.
 */
public final class FolderLocator {
    private final String serverName;
    private final String separator;
    private final FolderType folderType;

    /**
     * serverName must be non-empty and folderType non-null; a null separator becomes "".
     */
    public FolderLocator(String serverName, String separator, FolderType folderType) {
        if(TextUtils.isEmpty(serverName)) throw new IllegalArgumentException("serverName is empty!");
        this.serverName = serverName;
        // Defaulting to "" lets callers use the separator without a null check.
        if(separator == null) this.separator = ""; else this.separator = separator;
        if(folderType == null) throw new IllegalArgumentException("type is null!");
        this.folderType = folderType;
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
}
