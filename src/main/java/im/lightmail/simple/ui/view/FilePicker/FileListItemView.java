/*
 * Shows one row of the file picker list: it inflates the row layout, exposes its child views as
 * public fields for the adapter to fill, and stores the row's path, type and name. The adapter
 * puts the full name in the name view's tag. On every draw, dispatchDraw measures that name
 * against the row width left after the icons and paddings. If the name does not fit, it shortens
 * the base name and keeps the extension.
 */
package im.lightmail.simple.ui.view.FilePicker;

import com.syvafen.mail.R;
import android.content.Context;
import android.graphics.Canvas;
import android.text.TextPaint;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;


public class FileListItemView extends FrameLayout {

    public ImageView typeIcon;
    public TextView nameView;
    public TextView folderFileNumView;
    public TextView sizeView;
    public TextView suffixView;
    public ImageView forwardIcon;
    public ImageView checkBoxIcon;
    public View divider;
    public View fileInfoParent;
    public View rootView;
    private String itemPath;
    private int itemType;
    /**
     * Right margin for the name, in pixels, read once from a dimension resource; dispatchDraw
     * subtracts it as extra room that must stay free beside the name.
     */
    private int filenamePaddingRight;
    private String folderCoverPath;
    private String fileName;
    /**
     * Starts at 0; the adapter sets it to the file-type code for plain files and to -1 for folders
     * and SD cards.
     */
    private int fileItemType = 0;

    public FileListItemView(Context context) {
        super(context);
        inflate(context, R.layout.fp_file_picker_list_item, this);
        typeIcon = (ImageView) findViewById(R.id.fp_file_type_icon);
        nameView = (TextView) findViewById(R.id.fp_file_name);
        folderFileNumView = (TextView) findViewById(R.id.fp_folder_file_num);
        sizeView = (TextView) findViewById(R.id.fp_file_size);
        suffixView = (TextView) findViewById(R.id.fp_file_suffix);
        forwardIcon = (ImageView) findViewById(R.id.fp_forward_icon);
        checkBoxIcon = (ImageView) findViewById(R.id.fp_check_box_icon);
        divider = findViewById(R.id.fp_divider);
        fileInfoParent = findViewById(R.id.fp_file_info_parent);
        rootView = findViewById(R.id.fp_root);
        filenamePaddingRight = context.getResources()
                .getDimensionPixelOffset(
                        R.dimen.fp_listview_filename__padding_right);
    }

    public void setItemPath(String itemPath) {
        this.itemPath = itemPath;
    }

    public String getItemPath() {
        return itemPath;
    }

    public void setItemType(int itemType) {
        this.itemType = itemType;
    }

    public int getItemType() {
        return itemType;
    }

    public int getFileItemType() {
        return fileItemType;
    }

    public void setFileItemType(int fileItemType) {
        this.fileItemType = fileItemType;
    }

    public String getFolderCoverPath() {
        return folderCoverPath;
    }

    public void setFolderCoverPath(String folderCoverPath) {
        this.folderCoverPath = folderCoverPath;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Children are drawn first. The name text is then recomputed from the tag, so a new width
        // takes effect when the row is next drawn.
        super.dispatchDraw(canvas);
        // The tag holds the full, untruncated name. The displayed text may already be shortened,
        // so it cannot be used as the source. With no tag the text is left alone.
        String itemName = (String) nameView.getTag();
        if (itemName != null) {
            float nameWidth = measureTextWidth(nameView, itemName);
            float spaceWidth = 0;
            // item type 2 is a folder
            if (itemType == 2) {
                // A folder row loses width to the file-count label and the forward arrow. Example:
                // divider 600, count 40, arrow 30, name 480, paddings 20+60 gives space -30.
                spaceWidth = divider.getWidth() - folderFileNumView.getWidth()
                        - forwardIcon.getWidth() - nameWidth
                        - fileInfoParent.getPaddingRight() - filenamePaddingRight;
            } else {
                // A file row loses width only to the checkbox. Example: divider 600, checkbox 40,
                // name 500, paddings 20+60 gives space -20.
                spaceWidth = divider.getWidth() - checkBoxIcon.getWidth()
                        - nameWidth - fileInfoParent.getPaddingRight()
                        - filenamePaddingRight;
            }
            // A negative space means overflow. nameWidth + spaceWidth is the width actually left:
            // 500 + (-20) = 480 in the file example.
            if (spaceWidth < 0) {
                String ellipsisText = ellipsizeName(nameView, itemName,
                        nameWidth + spaceWidth);
                nameView.setText(ellipsisText);
            } else {
                // Writing the full name back matters for recycled rows, which may still hold a
                // name shortened for an earlier item.
                nameView.setText(itemName);
            }
        }
    }

    // Shortens the base name while keeping the extension until the text fits
    private String ellipsizeName(TextView tv, String name, float availableSpace) {
        // The base name is trimmed from its end one character per pass. If it runs out, substring
        // gets a negative end and throws, and the catch returns the full name.
        try {
            final String ELLIPSIS = "...";
            if (measureTextWidth(tv, name) > availableSpace) {
                String extension = getExtension(name);
                String nameWithoutExtension = getBaseName(name);
                int removeIndex = 0;
                // Even with nothing removed, the first candidate is base + "..." + extension. For
                // "report.pdf" that is "report....pdf", which is wider than the name, so the loop
                // always runs at least once.
                String resultName = nameWithoutExtension.substring(0,
                        nameWithoutExtension.length() - removeIndex)
                        + ELLIPSIS + extension;
                while (measureTextWidth(tv, resultName) > availableSpace) {
                    removeIndex++;
                    resultName = nameWithoutExtension.substring(0,
                            nameWithoutExtension.length() - removeIndex)
                            + ELLIPSIS + extension;
                }
                return resultName;
            } else {
                return name;
            }
        } catch (Throwable e) {
            e.printStackTrace();
            return name;
        }
    }

    /**
     * The returned extension keeps its dot. A dot at index 0 does not count, so ".bashrc" gives
     * "", while "a.tar.gz" gives ".gz".
     */
    public static String getExtension(String fileName) {
        String ext = "";
        int i = fileName.lastIndexOf(".");

        if (i > 0) {
            ext = fileName.substring(i, fileName.length());
        }
        return ext;
    }

    /**
     * This mirrors getExtension: "a.tar.gz" gives "a.tar", and ".bashrc" or a name with no dot is
     * returned unchanged.
     */
    public static String getBaseName(String fileName) {
        String baseName = fileName;
        int i = fileName.lastIndexOf(".");

        if (i > 0) {
            baseName = fileName.substring(0, i);
        }
        return baseName;
    }

    /**
     * It uses the view's own paint, so the measured width matches the font and size the name is
     * drawn with.
     */
    public static float measureTextWidth(TextView tv, String text) {
        TextPaint textPaint = tv.getPaint();
        return textPaint.measureText(text);
    }

}
