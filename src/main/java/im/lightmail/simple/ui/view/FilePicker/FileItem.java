package im.lightmail.simple.ui.view.FilePicker;

/**
 * One row of the picker list. itemType: 0 folder summary, 1 file, 2 folder, 3 storage root.
 * count is the number of files in a folder; coverPath the first media file of a folder summary;
 * sizeText the formatted size of a file; fileType its type code (FilePickerUtils.getFileTypeCode).
 */
public class FileItem {

    private String name;
    private int itemType;
    private int count;
    private String path;
    private String coverPath;
    private String sizeText;
    private int fileType = -1;

    public FileItem(String name, int itemType, int count, String path, String coverPath, String sizeText) {
        this.name = name;
        this.itemType = itemType;
        this.count = count;
        this.path = path;
        this.coverPath = coverPath;
        this.sizeText = sizeText;
    }

    public String getName() {
        return name;
    }

    public String getFileName() {
        return name;
    }

    public String getPath() {
        return path;
    }

    public String getItemPath() {
        return path;
    }

    public int getItemType() {
        return itemType;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getFileCount() {
        return count;
    }

    public String getFolderCoverPath() {
        return coverPath;
    }

    public String getSizeText() {
        return sizeText;
    }

    public void setFileType(int fileType) {
        this.fileType = fileType;
    }
}
