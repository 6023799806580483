package app.mail.model;

import android.text.TextUtils;

/**
 * Immutable model class for folder identification.
 */
public final class FolderLocator {
    private final String serverName;
    private final String remotePath;
    private final FolderType folderType;

    /**
     * serverName must be non-empty and folderType non-null; a null remotePath becomes "".
     */
    public FolderLocator(String serverName, String remotePath, FolderType folderType) {
        if(TextUtils.isEmpty(serverName)) throw new IllegalArgumentException("serverName is empty!");
        this.serverName = serverName;
        if(remotePath == null) this.remotePath = ""; else this.remotePath = remotePath;
        if(folderType == null) throw new IllegalArgumentException("type is null!");
        this.folderType = folderType;
    }

    public String getServerName() {
        return serverName;
    }

    public String getRemotePath() {
        return remotePath;
    }

    public FolderType getFolderType() {
        return folderType;
    }
}
