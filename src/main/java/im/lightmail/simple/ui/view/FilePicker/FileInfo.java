package im.lightmail.simple.ui.view.FilePicker;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One picked file as returned in the `file_pick_result` extra: its path, the path of its copy
 * (when the picker copied it), its size in bytes and its pixel size (-1 when not an image).
 */
public class FileInfo implements Parcelable {

    public static final Parcelable.Creator CREATOR = new ListItemParcelCreator();

    private String path;
    private String copiedPath;
    private long size;
    private int width;
    private int height;

    public FileInfo() {
    }

    public FileInfo(Parcel in) {
        path = in.readString();
        copiedPath = in.readString();
        size = in.readLong();
        width = in.readInt();
        height = in.readInt();
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getCopiedPath() {
        return copiedPath;
    }

    public long getSize() {
        return size;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(path);
        dest.writeString(copiedPath);
        dest.writeLong(size);
        dest.writeInt(width);
        dest.writeInt(height);
    }
}
