package im.lightmail.simple.ui.view.FilePicker;

/**
 * A media file found on storage: its path, size, modification time and whether it is an image or
 * a video.
 */
class FileEntry {

    public String path;
    public long size;
    public long modifiedTime;
    public boolean isImage;
    public boolean isVideo;

    public FileEntry(String path, long size, long modifiedTime, boolean isImage, boolean isVideo) {
        this.path = path;
        this.size = size;
        this.modifiedTime = modifiedTime;
        this.isImage = isImage;
        this.isVideo = isVideo;
    }

    /**
     * Only images and videos can be picked from the media grid.
     */
    public boolean isSelectable() {
        return isImage || isVideo;
    }
}
