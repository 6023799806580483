package app.model;

/**
 * One file handed to the file viewers: its display name, its path on disk, and the main and sub
 * MIME type that FileOpener passes on to the OpenListener (read there as getSavePath() and
 * getZipPath()).
 */
public class AttachmentInfo {
    private String name;
    private String path;
    private String savePath;
    private String zipPath;

    public AttachmentInfo(String name, String path) {
        this(name, path, null, null);
    }

    public AttachmentInfo(String name, String path, String savePath, String zipPath) {
        this.name = name;
        this.path = path;
        this.savePath = savePath;
        this.zipPath = zipPath;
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

    public String getSavePath() {
        return savePath;
    }

    public String getZipPath() {
        return zipPath;
    }
}
