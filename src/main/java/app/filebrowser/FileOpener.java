/*
 * Decides how to show one attachment, or the selected entry of an attachment list, and starts the
 * matching screen. open first applies the theme and sets the stats context. prepareFiles then
 * checks that the files exist, drops missing list entries, cleans names and repairs the selected
 * index. The chosen path's extension picks the in-app image pager, the archive browser, or the
 * static OpenListener for anything else. openPainter runs the same theme and prepareFiles steps
 * before starting the drawing screen for an image.
 */
package app.filebrowser;

import com.syvafen.mail.R;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import app.model.AttachmentInfo;
import app.model.BaseInfo;
import app.model.ItemInfo;
import app.model.ListInfo;
import app.theme2.ThemeHelper;

import im.lightmail.lightmailcommoncomponents.activity.FileBrowser;
import im.lightmail.lightmailcommoncomponents.activity.PainterActivity;
import im.lightmail.lightmailcommoncomponents.activity.ViewPagerActivity;

import java.io.File;
import java.util.ArrayList;

public class FileOpener {

    /**
     * Single static receiver for files the app does not show itself. While it is null,
     * openByListener returns false for those files.
     */
    private static OpenListener listener = null;

    public static void setListener(OpenListener l) {
        listener = l;
    }

    /**
     * Returns false when prepareFiles rejects the input, or when a file that is neither an image
     * nor an archive has no listener or the listener declines. Both in-app viewers give true. The
     * theme is applied and the stats context set before any screen starts.
     */
    public static boolean open(Activity activity, BaseInfo baseInfo) {
        ThemeHelper.resetTheme();
        ThemeHelper.initTheme(activity);
        ThemeHelper.applyTheme(activity, baseInfo.getThemeId());
        FileBrowserStats.setContext(activity.getApplicationContext());

        //文件是否存在
        if (prepareFiles(activity, baseInfo) == false) {
            return false;
        }

        String path = null;
        String mimeType = null;
        String subType = null;

        if (baseInfo instanceof ListInfo) {
            ListInfo listInfo = (ListInfo)baseInfo;
            // A selectedIndex outside the list falls back to 0, for example 5 with 3 items gives 0.
            // The setSelectedIndex below stores that value so later readers use a valid index.
            int index = 0;
            if (listInfo.getSelectedIndex() < listInfo.getItems().size()) {
                index = listInfo.getSelectedIndex();
            }
            path = listInfo.getItems().get(index).getPath();
            mimeType = listInfo.getItems().get(index).getMimeType();
            subType = listInfo.getItems().get(index).getSubType();
            listInfo.setSelectedIndex(index);
        } else if (baseInfo instanceof ItemInfo) {
            ItemInfo itemInfo = (ItemInfo)baseInfo;

            path = itemInfo.getItem().getPath();
            mimeType = itemInfo.getItem().getMimeType();
            subType = itemInfo.getItem().getSubType();
        }

        // The extension is the text after the last dot anywhere in the path. For example,
        // "/a/b.tar.gz" gives "gz" and "/a.d/file" gives "d/file". A path with no dot leaves it
        // null.
        String extension = null;
        int index = path.lastIndexOf(".");
        if(index != -1){
            extension =  path.substring(index+1);
        }

        if(FileUtils.isImageExtension(extension)){ //图片
            openViewPager(activity, baseInfo);

            //打点 使用fileBrowser打开的状态
            FileBrowserStats.trackOpenMyself();
        } else if ("zip".equalsIgnoreCase(extension) || "rar".equalsIgnoreCase(extension)) {
            openFileBrowser(activity, baseInfo);

            //打点 使用fileBrowser打开的状态
            FileBrowserStats.trackOpenMyself();
        } else { //其他文件
            return openByListener(activity, path, mimeType, subType);
        }

        return true;
    }

    /**
     * Reads the list entry at selectedIndex with no bounds check, so it relies on open having
     * stored a valid index first.
     */
    private static void openFileBrowser(Activity activity, BaseInfo baseInfo) {
        AttachmentInfo a = null;
        if (baseInfo instanceof ListInfo) {
            ListInfo listInfo = (ListInfo)baseInfo;
            a = listInfo.getItems().get(listInfo.getSelectedIndex());
        } else if (baseInfo instanceof ItemInfo) {
            ItemInfo itemInfo = (ItemInfo)baseInfo;
            a = itemInfo.getItem();
        }

        // Clears FileBrowser's static callback and sets its selected path before the start, so the
        // new screen does not reuse state from an earlier open.
        FileBrowser.clearSharedCallback();
        FileBrowser.setSelectedPath(a.getPath());
        Intent intent = new Intent(activity, FileBrowser.class);
        intent.putExtra("EXTRA_FILE_PATH", a.getPath());
        intent.putExtra("EXTRA_FILE_NAME", a.getName());
        intent.putExtra("EXTRA_FILE_SAVE_PATH", baseInfo.getSavePath());
        intent.putExtra("EXTRA_FILE_ZIPPED_PATH", baseInfo.getZippedPath());
        intent.putExtra("THEME_ID", baseInfo.getThemeId());

        activity.startActivity(intent);
    }

    /**
     * Only the image entries of the list go into the pager. Because non-image entries are skipped,
     * the list position has to be mapped to a position among the images.
     */
    private static void openViewPager(Activity activity, BaseInfo baseInfo) {
        ArrayList<AttachmentInfo> items = null;
        int selectedIndex = 0;

        if (baseInfo instanceof ListInfo) {
            ListInfo listInfo = (ListInfo)baseInfo;
            items = listInfo.getItems();
            selectedIndex = listInfo.getSelectedIndex();
        } else if (baseInfo instanceof ItemInfo) {
            ItemInfo itemInfo = (ItemInfo)baseInfo;
            items = new ArrayList<AttachmentInfo>();
            items.add(itemInfo.getItem());
        }

        ArrayList<Uri> uris = new ArrayList<Uri>();
        ArrayList<String> titles = new ArrayList<String>();
        ArrayList<String> paths = new ArrayList<String>();
        // The selected path is read before filtering, so the same file can be found again among
        // the images.
        String selectedPath = items.get(selectedIndex).getPath();

        // 非图片文件先不参与滑动了，把应该展示的对象的位置差一下
        int imageIndex = 0;
        // Trace: items [a.jpg, b.pdf, c.png] with selectedIndex 2 give uris for a.jpg and c.png
        // and an Index of 1, because c.png is the second image. Entries with no dot in their path
        // are skipped as well.
        for (AttachmentInfo item : items) {
            String extension = item.getPath();
            int pos = extension.lastIndexOf(".");
            if (pos != -1) {
                extension = item.getPath().substring(pos + 1);
                if (FileUtils.isImageExtension(extension)) {
                    File file = new File(item.getPath());
                    uris.add(Uri.fromFile(file));
                    paths.add(item.getPath());
                    String title = item.getName();
                    // A null display name falls back to the file's own name.
                    if (title == null) {
                        title = file.getName();
                    }
                    titles.add(title);
                    // If several entries share the selected path, the last of them sets the index.
                    if (item.getPath().equals(selectedPath)) {
                        selectedIndex = imageIndex;
                    }
                    imageIndex++;
                }
            }
        }

        Intent intent = new Intent(activity, ViewPagerActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList("EXTRA_URIS", uris);
        bundle.putStringArrayList("EXTRA_TITLES", titles);
        bundle.putString("EXTRA_FILE_SAVE_PATH", baseInfo.getSavePath());
        bundle.putInt("THEME_ID", baseInfo.getThemeId());
        bundle.putInt("Index", selectedIndex);
        intent.putExtras(bundle);

        activity.startActivity(intent);
    }

    /**
     * Unlike open, this returns nothing. It shows a toast when prepareFiles fails or the selected
     * file is not an image. The drawing result comes back to the activity under requestCode.
     */
    public static void openPainter(Activity activity, BaseInfo baseInfo, int requestCode) {
        ThemeHelper.resetTheme();
        ThemeHelper.initTheme(activity);
        ThemeHelper.applyTheme(activity, baseInfo.getThemeId());

        if (!prepareFiles(activity, baseInfo)) {
            showNewToast(activity);
            return;
        }

        AttachmentInfo a = null;

        if (baseInfo instanceof ListInfo) {
            ListInfo listInfo = (ListInfo)baseInfo;
            // Uses selectedIndex as prepareFiles left it, which is the position of the checked
            // file in the trimmed list.
            a = listInfo.getItems().get(listInfo.getSelectedIndex());
        } else if (baseInfo instanceof ItemInfo) {
            ItemInfo itemInfo = (ItemInfo)baseInfo;
            a = itemInfo.getItem();
        }

        if (a != null) {
            String path = a.getPath();
            String extension = null;
            int index = path.lastIndexOf(".");
            if(index != -1){
               extension = path.substring(index+1);
            }

            // A path with no dot gives a null extension, and that null is passed to
            // isImageExtension as it is.
            if (!FileUtils.isImageExtension(extension)) {
                showNewToast(activity);
                return;
            }
        }

        Intent intent = new Intent(activity, PainterActivity.class);
        intent.putExtra("IMAGE_PATH_KEY", a.getPath());
        intent.putExtra("IMAGE_NAME_KEY", a.getName());
        // The image is passed both as a path and as a file Uri built from that same path.
        intent.putExtra("IMAGE_URI_KEY", Uri.fromFile(new File(a.getPath())));
        intent.putExtra("IMAGE_PATH_SAVE_KEY", baseInfo.getSavePath());
        intent.putExtra("THEME_ID", baseInfo.getThemeId());

        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Public, so callers can send any path straight to the listener and skip the extension check.
     * The listener's boolean becomes the result.
     */
    public static boolean openByListener(Activity activity, String path, String mimeType, String subType) {
        if (listener != null) {
            //打点 使用其他应用打开的状态
            FileBrowserStats.trackOpenByOtherApp();
            return listener.onOpen(activity, path, mimeType, subType);
        } else {
            return false;
        }
    }

    /**
     * Both openPainter failure cases show the same file-not-exist message, 48 dp from the top and
     * styled as a failure.
     */
    private static void showNewToast(Context ctx) {
        ToastUtils.showNewToast(ctx, R.string.fo_file_not_exist,
                FileUtils.dpToPx(ctx, 48.0F), true);
    }

    /**
     * 文件存在判断
     * 遍历文件名非法字符，用下划线替代
     */
    private static boolean prepareFiles(Activity activity, BaseInfo baseInfo) {
        // Returns true only when the selected or single file exists and, for a list, at least one
        // entry remains. Any other BaseInfo subtype is rejected. Names are rewritten in place: a
        // null name takes the file's name, and any other name has its invalid characters replaced
        // by underscores.
        if (baseInfo == null) {
            return false;
        }

        if (baseInfo instanceof ItemInfo) {
            ItemInfo itemInfo = (ItemInfo)baseInfo;
            AttachmentInfo attachmentInfo = itemInfo.getItem();
            if (attachmentInfo == null) {
                return false;
            }

            String path = attachmentInfo.getPath();
            File file = new File(path);
            if (!file.exists()) {
                return false;
            }

            String saveName = attachmentInfo.getName();
            if (saveName != null) {
                String convertedSaveName = FileNameUtils.replaceInvalidChars(saveName);
                attachmentInfo.setName(convertedSaveName);
            } else {
                String name = file.getName();
                attachmentInfo.setName(name);
            }
        } else if (baseInfo instanceof ListInfo) {
            ListInfo listInfo = (ListInfo)baseInfo;
            //删除非法文件
            ArrayList<AttachmentInfo> i = listInfo.getItems();
            // A null or empty list fails before any index is read.
            if (i == null || i.size() == 0) {
                return false;
            }

            // Only the selected file, at a clamped selectedIndex, must exist. If it is missing the whole
            // open fails, even when other files are still there.
            int index = 0;
            if (listInfo.getSelectedIndex() < i.size()) {
                index = listInfo.getSelectedIndex();
            }
            String nextPath = i.get(index).getPath();
            File f = new File(nextPath);
            if (!f.exists()) {
                return false;
            }

            // Removing an entry shifts the later ones down, so j is decremented to visit the entry
            // that moved into slot j.
            for (int j = 0; j < i.size(); j++) {
                AttachmentInfo info = i.get(j);
                String path = info.getPath();
                File file = new File(path);

                if (!file.exists()) {
                    i.remove(info);
                    j--;
                    continue;
                }

                // Keeps the selection on the same file after earlier removals, for example
                // [missing, a, b] with selectedIndex 2 ends with b at index 1.
                if (path.equals(nextPath)) {
                    listInfo.setSelectedIndex(j);
                }

                String saveName = info.getName();
                if (saveName == null) {
                    String name = file.getName();
                    info.setName(name);
                } else {
                    String convertedSaveName = FileNameUtils.replaceInvalidChars(saveName);
                    info.setName(convertedSaveName);
                }
            }

            // Fails if every entry was removed.
            if (i.size() == 0) {
                return false;
            }
        } else {
            return false;
        }

        return true;
    }
}
