package app.model;

/**
 * One file handed to the file viewers: its display name, its path on disk, and the main and sub
 * MIME type that FileOpener passes on to the OpenListener.
 */
public class AttachmentInfo {
    private String name;
    private String path;
    private String mimeType;
    private String subType;

    public AttachmentInfo(String name, String path) {
        this(name, path, null, null);
    }

    public AttachmentInfo(String name, String path, String mimeType, String subType) {
        this.name = name;
        this.path = path;
        this.mimeType = mimeType;
        this.subType = subType;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPath() {
        return path;
    }

    public String getMimeType() {
        return mimeType;
    }

    public String getSubType() {
        return subType;
    }
}
