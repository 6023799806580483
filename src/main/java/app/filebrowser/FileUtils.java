/*
 * Android file helpers. They create app directories on external storage when missing, and derive
 * hidden sibling paths for thumbnails and rotated copies. They also supply the filename cleaning
 * and image-extension test used by ArchiveExtractor, and a dp-to-pixel conversion.
 */
package app.filebrowser;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import java.io.Closeable;
import java.io.File;

public class FileUtils {

    /**
     * Characters replaced: %, newline, CR, tab, |, form feed, ?, *, backslash, <, >, " and colon;
     * '/' is not among them.
     */
    private static String INVALID_CHARS_REGEX = "[\\%\\n\\r\\t\\|\\f\\?\\*\\\\<>\\\":]";
    /**
     * %s receives the package name in getTempDir.
     */
    private static final String TEMP_DIR_FORMAT = Environment.getExternalStorageDirectory() + "/" + "Android/data/%s/.temp";

    /**
     * The result of mkdirs is ignored, so the path is returned even if the directory could not be
     * created.
     */
    public static String getPicturesDir() {
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "LightMail");
        if (!file.exists()) {
            file.mkdirs();
        }
        return file.getAbsolutePath();
    }

    /**
     * Puts the file in a sibling subdirectory, for example "/a/b/pic.jpg" with ".thumbnail" gives
     * "/a/b/.thumbnail/pic.jpg", creating the directory on the way.
     */
    private static String getSubDirPath(File file, String dirName) {
        String dirPath = file.getParent() + File.separator + dirName + File.separator;
        File dir = new File(dirPath);
        if (!dir.exists()) {
            dir.mkdirs();
        }

        String filePath = dirPath + file.getName();
        return filePath;
    }

    public static String getThumbnailPath(File file) {
        return getSubDirPath(file, ".thumbnail");
    }

    public static String getRotatePath(File file) {
        return getSubDirPath(file, ".rotate");
    }

    public static String getTempDir(Context context) {
        String tempDirPath = String.format(TEMP_DIR_FORMAT, context.getPackageName());
        File dir = new File(tempDirPath);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return tempDirPath;
    }

    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Case-insensitive; null or empty input gives false.
     */
    public static boolean isImageExtension(String extension) {
        boolean isImg = !TextUtils.isEmpty(extension)
                && ("ico".equalsIgnoreCase(extension)
                || "jpg".equalsIgnoreCase(extension)
                || "bmp".equalsIgnoreCase(extension)
                || "gif".equalsIgnoreCase(extension)
                || "jpeg".equalsIgnoreCase(extension)
                || "png".equalsIgnoreCase(extension)
                || "bmp".equalsIgnoreCase(extension)
                || "pcx".equalsIgnoreCase(extension)
                || "tiff".equalsIgnoreCase(extension)
                || "tga".equalsIgnoreCase(extension)
                || "exif".equalsIgnoreCase(extension)
                || "fpx".equalsIgnoreCase(extension)
                || "svg".equalsIgnoreCase(extension)
                || "cdr".equalsIgnoreCase(extension)
                || "pcd".equalsIgnoreCase(extension)
                || "dxf".equalsIgnoreCase(extension)
                || "ufo".equalsIgnoreCase(extension)
                || "eps".equalsIgnoreCase(extension)
                || "ai".equalsIgnoreCase(extension)
                || "raw".equalsIgnoreCase(extension)
                || "hdri".equalsIgnoreCase(extension)
                || "tif".equalsIgnoreCase(extension));

        return isImg;
    }

    /**
     * Strips at most one leading and one trailing dot, then replaces invalid characters. ".a:b."
     * with "_" becomes "a_b".
     */
    public static String sanitizeFileName(String name, String replace) {
        if (name.startsWith(".")) {
            name = name.substring(1);
        }
        if (name.endsWith(".")) {
            name = name.substring(0, name.lastIndexOf("."));
        }
        return name.replaceAll(INVALID_CHARS_REGEX, replace);
    }

    public static String getDownloadsDir() {
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "LightMail");
        if (!file.exists()) {
            file.mkdirs();
        }
        return file.getAbsolutePath();
    }

    public static int dpToPx(Context context, float dp) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        // Adding 0.5 before truncation rounds to the nearest pixel: 3 dp at density 1.5 gives 4.5
        // + 0.5, so 5.
        int px = (int) (dp * displayMetrics.density + 0.5f);
        return px;
    }

}
