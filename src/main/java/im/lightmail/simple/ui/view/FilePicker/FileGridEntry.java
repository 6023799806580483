package im.lightmail.simple.ui.view.FilePicker;

/**
 * One cell of the picker grid. type: 0 category, 1 image, 2 video, 3 file, 4 folder, 5 back.
 * categoryItemType (for type 0): 0 gallery, 1 camera, 2 screenshot, 3 sd card; -1 otherwise.
 */
public class FileGridEntry {

    private int type;
    private int categoryItemType;
    private String path;
    private String name;

    public FileGridEntry(int type, int categoryItemType, String path, String name) {
        this.type = type;
        this.categoryItemType = categoryItemType;
        this.path = path;
        this.name = name;
    }

    public FileGridEntry(FileGridEntry other) {
        this(other.type, other.categoryItemType, other.path, other.name);
    }

    public int getType() {
        return type;
    }

    public int getCategoryItemType() {
        return categoryItemType;
    }

    public String getPath() {
        return path;
    }

    public String getName() {
        return name;
    }
}
