/*
 * Binds a list of FileItem entries to recycled FileListItemView rows for a ListView. For each row,
 * getView copies the item's path, type and name into the view. It then switches on the item type
 * (file, folder, SD card) to set visibility, the icon and the size or count text. Image files get
 * a thumbnail through the shared loader. All other files get a themed icon and a colored extension
 * label. Finally the PathFilter decides whether the row shows as selected. Icons and colors come
 * from theme attributes, so one adapter follows whichever theme the context uses.
 */
package im.lightmail.simple.ui.view.FilePicker;

import com.syvafen.mail.R;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;


import java.util.ArrayList;
import java.util.List;

public class FilePickerAdapter extends BaseAdapter {

    private Context context;
    /**
     * Created once per adapter from the context; only image files (type code 5) go through it.
     */
    private ThumbnailManager thumbnailLoader;
    private Typeface typeface;
    private List<FileItem> items = new ArrayList<FileItem>();
    /**
     * Queried once per row with the item path; accept() == true draws the row as selected.
     */
    private PathFilter selector;
    /**
     * Only affects the scale handed to the thumbnail loader for image rows.
     */
    private boolean selectMode;
    private final float normalScale = 0.48f;
    private final float selectedScale = 0.38f;

    public FilePickerAdapter(Context context, PathFilter selector) {
        this.context = context;
        this.thumbnailLoader = ThumbnailManager.create(this.context);
        this.selector = selector;
        // A bold typeface loaded once from the app assets for the extension label.
        typeface = Typeface.createFromAsset(this.context.getAssets(),
                "fonts/helvetica.ttf");
    }

    /**
     * The list reference is replaced, not copied. The caller must call notifyDataSetChanged for
     * the list to redraw.
     */
    public void setItems(List<FileItem> items) {
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so ids are not stable across setItems calls.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        // Rows are reused. Every branch below must reset every child it can change, or a folder
        // row could keep a file's checkbox or suffix.
        if (convertView == null) {
            view = new FileListItemView(context);
        } else {
            view = convertView;
        }
        Resources res = null;
        FileItem item = (FileItem) getItem(position);
        FileListItemView listItem = (FileListItemView) view;
        listItem.setFileName(item.getFileName());
        listItem.setItemPath(item.getItemPath());
        listItem.setItemType(item.getItemType());
        listItem.setFolderCoverPath(item.getFolderCoverPath());
        // Image thumbnails get scale 1 normally and selectedScale (0.38) in select mode.
        float f = 1f;
        if (selectMode) {
            f = normalScale;
        }
        int itemType = item.getItemType();
        // item types: 1 = file, 2 = folder, 3 = sd card
        if (itemType == 1) {
            listItem.setFileItemType(FilePickerUtils.getFileTypeCode(item
                    .getItemPath()));
        } else {
            listItem.setFileItemType(-1);
        }
        // Hidden first so folder and SD-card rows never show a suffix left over from a recycled
        // file row. Only the file branch turns it back on.
        listItem.suffixView.setVisibility(View.GONE);
        // FileListItemView.dispatchDraw reads this tag to fit the full name to the row width.
        listItem.nameView.setTag(item.getFileName());
        switch (itemType) {
            case 1:
                listItem.checkBoxIcon.setVisibility(View.VISIBLE);
                listItem.sizeView.setVisibility(View.VISIBLE);
                listItem.forwardIcon.setVisibility(View.GONE);
                listItem.folderFileNumView.setVisibility(View.GONE);
                listItem.sizeView.setText(item.getSizeText());
                // Only file rows reset the icon alpha.
                listItem.typeIcon.setAlpha(1F);
                listItem.suffixView.setVisibility(View.VISIBLE);
                res = listItem.getContext().getResources();
                String extensionName = "";
                // The extension is everything after the last dot of the file name, upper-cased, e.g.
                // "/a/b.tar.gz" gives "GZ"; no dot gives an empty suffix.
                int index = listItem.getItemPath().lastIndexOf(".");
                // The dot must lie after the last slash, so "/a.b/c" has no extension (dot at 2,
                // slash at 4). With no dot, -1 is never greater than lastIndexOf("/").
                if (index > listItem.getItemPath().lastIndexOf("/")) {
                    extensionName = listItem.getItemPath().substring(
                            index + 1, listItem.getItemPath().length());
                }
                if (extensionName.length() > 0) {
                    extensionName = extensionName.toUpperCase();
                }
                listItem.suffixView.setTypeface(typeface, Typeface.BOLD);
                // Longer extensions get a smaller text size so the label fits its badge.
                listItem.suffixView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                        getTextSizeForExtension(extensionName));
                // file types: 0 = default, 1 = video, 2 = voice, 3 = archive, 4 = text, 5 = image
                switch (listItem.getFileItemType()) {
                    case 4:
                        listItem.typeIcon
                                .setImageResource(resolveThemeAttr(R.attr.fp_file_text_drawable));
                        listItem.suffixView
                                .setTextColor(res.getColor(resolveThemeAttr(R.attr.fp_file_text_text_color)));
                        break;
                    case 5:
                        if (selectMode) {
                            f = selectedScale;
                        }
                        // Images show their thumbnail in place of a suffix label. 60 is passed
                        // straight through to the loader with the chosen scale.
                        listItem.suffixView.setVisibility(View.GONE);
                        thumbnailLoader.load(listItem.typeIcon,
                                item.getItemPath(),
                                60, f);
                        break;
                    case 1:
                        listItem.typeIcon
                                .setImageResource(resolveThemeAttr(R.attr.fp_file_video_drawable));
                        listItem.suffixView
                                .setTextColor(res.getColor(resolveThemeAttr(R.attr.fp_file_video_text_color)));
                        break;
                    case 2:
                        listItem.typeIcon
                                .setImageResource(resolveThemeAttr(R.attr.fp_file_voice_drawable));
                        listItem.suffixView
                                .setTextColor(res.getColor(resolveThemeAttr(R.attr.fp_file_voice_text_color)));
                        break;
                    case 3:
                        listItem.typeIcon
                                .setImageResource(resolveThemeAttr(R.attr.fp_file_compress_drawable));
                        listItem.suffixView.setTextColor(res
                                .getColor(resolveThemeAttr(R.attr.fp_file_compress_text_color)));
                        break;
                    default:
                        listItem.typeIcon
                                .setImageResource(resolveThemeAttr(R.attr.fp_file_def_drawable));
                        listItem.suffixView.setTextColor(res
                                .getColor(resolveThemeAttr(R.attr.fp_file_def_text_color)));
                }
                listItem.suffixView.setText(extensionName);
                break;
            case 2:
                listItem.checkBoxIcon.setVisibility(View.GONE);
                listItem.sizeView.setVisibility(View.GONE);
                listItem.forwardIcon.setVisibility(View.VISIBLE);
                listItem.folderFileNumView.setVisibility(View.VISIBLE);
                listItem.folderFileNumView.setText(String.valueOf(item
                        .getFileCount()));
                listItem.typeIcon
                        .setImageResource(resolveThemeAttr(R.attr.fp_file_folder_drawable));
                break;
            case 3:
                listItem.checkBoxIcon.setVisibility(View.GONE);
                listItem.sizeView.setVisibility(View.GONE);
                listItem.forwardIcon.setVisibility(View.VISIBLE);
                listItem.folderFileNumView.setVisibility(View.GONE);
                listItem.typeIcon
                        .setImageResource(resolveThemeAttr(R.attr.fp_sdcard_drawable));
                break;
        }
        // Only file rows swap the checkbox drawable, since only they show it. Every row gets its
        // background set, so a recycled row never keeps the wrong highlight.
        if (selector.accept(item.getItemPath())) {
            if (listItem.checkBoxIcon.getVisibility() == View.VISIBLE) {
                listItem.checkBoxIcon
                        .setImageResource(resolveThemeAttr(R.attr.fp_check_box_selected_drawable));
            }
            listItem.rootView
                    .setBackgroundResource(resolveThemeAttr(R.attr.fp_list_selected_bg_color));
        } else {
            if (listItem.checkBoxIcon.getVisibility() == View.VISIBLE) {
                listItem.checkBoxIcon
                        .setImageResource(resolveThemeAttr(R.attr.fp_check_box_unselected_drawable));
            }
            listItem.rootView
                    .setBackgroundResource(resolveThemeAttr(R.attr.fp_list_bg_color));
        }
        return view;
    }

    public void setSelectMode(boolean selectMode) {
        this.selectMode = selectMode;
    }

    /**
     * Looks up a theme attribute and returns the resource id it points to, or -1 if the theme does
     * not define it. The TypedArray is recycled right after the read.
     */
    private int resolveThemeAttr(int p) {
        int ta[] = new int[1];
        ta[0] = p;
        TypedArray a = context.getTheme().obtainStyledAttributes(ta);
        int id = a.getResourceId(0, -1);
        a.recycle();
        return id;
    }

    /**
     * Picks a dimension by extension length: 5 or more, 4, 3 and 2 have their own sizes, while 0
     * or 1 share the smallest tier. A null extension counts as empty.
     */
    private float getTextSizeForExtension(String extension) {
        float size;
        if (extension == null) {
            extension = "";
        }
        if (extension.length() >= 5) {
            size = context
                    .getResources()
                    .getDimension(
                            R.dimen.fp_listitem_file_extension_length_too_long_text_size);
        } else if (extension.length() == 4) {
            size = context
                    .getResources()
                    .getDimension(
                            R.dimen.fp_listitem_file_extension_length_four_text_size);
        } else if (extension.length() == 3) {
            size = context
                    .getResources()
                    .getDimension(
                            R.dimen.fp_listitem_file_extension_length_three_text_size);
        } else if (extension.length() == 2) {
            size = context
                    .getResources()
                    .getDimension(
                            R.dimen.fp_listitem_file_extension_length_two_text_size);
        } else {
            size = context
                    .getResources()
                    .getDimension(
                            R.dimen.fp_listitem_file_extension_length_one_text_size);
        }
        return size;
    }
}
