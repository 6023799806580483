/*
 * Classifies files by extension, derives MIME types, formats sizes, replaces illegal file-name
 * characters, reads and writes whole text files, deletes files or trees, and locates or creates
 * the app's working directories. Classification rests on the static extension sets, which
 * getFileType checks in a fixed order. getMimeType falls back to that classification when the
 * platform lookups give no answer. Directory getters take a base cache or storage directory from
 * the application instance, append a fixed subfolder, create it on demand, and return null when
 * the base is missing or creation fails. getStorageDir also seeds the storage path and its display
 * form in AppSettings.
 */
package com.syvafen.mail.util;

import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;
import android.util.Pair;
import android.webkit.MimeTypeMap;

import app.database.AppSettings;

import com.syvafen.mail.R;
import com.syvafen.mail.application.LightMailApplication;

import im.lightmail.simple.ui.view.FilePicker.FilePickerUtils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.net.URLConnection;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import lombok.SneakyThrows;

@SuppressWarnings("unused")
public final class FileUtil {

    /**
     * Entries are lower-case extensions without the dot, because getFileExtension lower-cases the
     * extension and strips the dot before lookup. An entry in upper case or with a dot would never
     * match.
     */
    private static final Set<String> COMPRESS_EXTENSIONS = new HashSet<String>();

    static {
        COMPRESS_EXTENSIONS.add("tar");
        COMPRESS_EXTENSIONS.add("gz");
        COMPRESS_EXTENSIONS.add("bz2");
        COMPRESS_EXTENSIONS.add("jar");
        COMPRESS_EXTENSIONS.add("iso");
        COMPRESS_EXTENSIONS.add("rar");
        COMPRESS_EXTENSIONS.add("zip");
        COMPRESS_EXTENSIONS.add("7z");
    }


    private static final Set<String> TEXT_EXTENSIONS = new HashSet<String>();

    static {
        TEXT_EXTENSIONS.add("txt");
        TEXT_EXTENSIONS.add("text");
        TEXT_EXTENSIONS.add("doc");
        TEXT_EXTENSIONS.add("docx");
        TEXT_EXTENSIONS.add("rtf");
        TEXT_EXTENSIONS.add("xls");
        TEXT_EXTENSIONS.add("xlsx");
        TEXT_EXTENSIONS.add("pdf");
        TEXT_EXTENSIONS.add("ppt");
        TEXT_EXTENSIONS.add("pptx");
        TEXT_EXTENSIONS.add("html");
        TEXT_EXTENSIONS.add("xml");
        TEXT_EXTENSIONS.add("dwg");
        TEXT_EXTENSIONS.add("js");
        TEXT_EXTENSIONS.add("php");// 网页脚本
        TEXT_EXTENSIONS.add("m");// Matlab源文件
        TEXT_EXTENSIONS.add("h");
        TEXT_EXTENSIONS.add("java");
        TEXT_EXTENSIONS.add("py");
        TEXT_EXTENSIONS.add("log");
    }

    private static final Set<String> VIDEO_EXTENSIONS = new HashSet<String>();

    static {
        VIDEO_EXTENSIONS.add("wmv");
        VIDEO_EXTENSIONS.add("asf");// 流视频文件
        VIDEO_EXTENSIONS.add("asx");// 流视频文件
        VIDEO_EXTENSIONS.add("rm");
        VIDEO_EXTENSIONS.add("rmvb");// 流视频文件
        VIDEO_EXTENSIONS.add("mpg");// 电影文件
        VIDEO_EXTENSIONS.add("mpeg");// 电影文件
        VIDEO_EXTENSIONS.add("mpe");// 电影文件
        VIDEO_EXTENSIONS.add("dat");// VCD视频文件
        VIDEO_EXTENSIONS.add("vob");// DVD格式文件
        VIDEO_EXTENSIONS.add("dv");// DV视频
        VIDEO_EXTENSIONS.add("3gp");
        VIDEO_EXTENSIONS.add("3g2");
        VIDEO_EXTENSIONS.add("mov");// QuickTime影片文件
        VIDEO_EXTENSIONS.add("avi");// 视频文件
        VIDEO_EXTENSIONS.add("mkv");
        VIDEO_EXTENSIONS.add("mp4");// Mp4文件
        VIDEO_EXTENSIONS.add("m4v");// Mp4文件
        VIDEO_EXTENSIONS.add("flv");
    }

    private static final Set<String> AUDIO_EXTENSIONS = new HashSet<String>();

    static {
        AUDIO_EXTENSIONS.add("acm");// 压缩音频文件
        AUDIO_EXTENSIONS.add("aif");
        AUDIO_EXTENSIONS.add("aifc");
        AUDIO_EXTENSIONS.add("aiff");
        // This extension is also listed in VIDEO_EXTENSIONS, but getFileType checks the audio set
        // first, so "clip.asf" classifies as VOICE.
        AUDIO_EXTENSIONS.add("asf");// 流媒体文件
        AUDIO_EXTENSIONS.add("au");
        AUDIO_EXTENSIONS.add("mp3");// 压缩音频文件
        AUDIO_EXTENSIONS.add("wma");// 压缩音频文件
    }

    private static final Set<String> IMAGE_EXTENSIONS = new HashSet<String>();

    static {
        IMAGE_EXTENSIONS.add("jpg");
        IMAGE_EXTENSIONS.add("jpeg");// JPEG图像文件
        IMAGE_EXTENSIONS.add("bmp");// 位图文件
        IMAGE_EXTENSIONS.add("gif");// GIF文件
        IMAGE_EXTENSIONS.add("png");// PNG文件 (无损压缩，支持alpha通道)
        IMAGE_EXTENSIONS.add("webp");// WebP文件
        IMAGE_EXTENSIONS.add("pcx");
        IMAGE_EXTENSIONS.add("tiff");// TIFF文件
        IMAGE_EXTENSIONS.add("tga");// TGA文件
        IMAGE_EXTENSIONS.add("exif");// Exif文件
        IMAGE_EXTENSIONS.add("fpx");// FPX文件
        IMAGE_EXTENSIONS.add("svg");// SVG矢量图形文件
        IMAGE_EXTENSIONS.add("cdr");// CDR矢量图形文件
        IMAGE_EXTENSIONS.add("pcd");// PCD文件
        IMAGE_EXTENSIONS.add("dxf");// 图形交换文件
        IMAGE_EXTENSIONS.add("ufo");
        IMAGE_EXTENSIONS.add("eps");
        IMAGE_EXTENSIONS.add("ai");
        IMAGE_EXTENSIONS.add("raw");
        IMAGE_EXTENSIONS.add("tif");// TIFF文件
        IMAGE_EXTENSIONS.add("ico");// ICO文件
    }

    /**
     * These are the characters that replaceIllegalChars maps to '_', including both path
     * separators and the line-break characters.
     */
    private static final Set<Character> ILLEGAL_FILE_NAME_CHARS = new HashSet<Character>();

    static {
        ILLEGAL_FILE_NAME_CHARS.add('|');
        ILLEGAL_FILE_NAME_CHARS.add('\\');
        ILLEGAL_FILE_NAME_CHARS.add('/');
        ILLEGAL_FILE_NAME_CHARS.add('?');
        ILLEGAL_FILE_NAME_CHARS.add('*');
        ILLEGAL_FILE_NAME_CHARS.add('<');
        ILLEGAL_FILE_NAME_CHARS.add('\"');
        ILLEGAL_FILE_NAME_CHARS.add(':');
        ILLEGAL_FILE_NAME_CHARS.add('>');
        ILLEGAL_FILE_NAME_CHARS.add('\n');
        ILLEGAL_FILE_NAME_CHARS.add('\r');
    }

    /**
     * Deletes only a non-directory path. It returns false for null or a directory, and also when
     * File.delete fails or throws, since the exception is swallowed.
     */
    public static boolean deleteFile(File file) {
        boolean ret = false;
        if (file != null && !file.isDirectory()) {
            try {
                ret = file.delete();
            } catch (Exception e) {
            }
        }

        return ret;
    }

    /**
     * Removes a single file, or a directory tree depth first. The results of the delete calls are
     * ignored, so a partial failure leaves remnants without any signal to the caller.
     */
    public static void deletePath(String path) {
        File file = new File(path);
        if (file.exists()) {
            if (file.isFile()) {
                file.delete();
            } else if (file.isDirectory()) {
                // list returns null on an I/O error, in which case the guard skips straight to
                // deleting the directory itself.
                String[] files = file.list();
                if (files != null) {
                    for (String f : files) {
                        // Children are removed before their directory because File.delete does not
                        // remove a non-empty directory.
                        deletePath(path + File.separator + f);
                    }
                }
                file.delete();
            }
        }
    }

    /**
     * 字符串写入文件
     *
     * @throws IOException
     */
    @SneakyThrows
    public static void writeStringToFile(String filePath, String input) {
        // @SneakyThrows rethrows the IOException undeclared, so callers receive it even though
        // there is no throws clause.
        File file = new File(filePath);
        file.getParentFile().mkdirs();
        // Because any existing file is removed first, a failed write leaves no file at all rather
        // than the old content.
        file.delete();

        IOException exception = null;
        // If opening the writer throws, the method exits here before the cleanup below runs.
        BufferedWriter write = new BufferedWriter(new FileWriter(file), 1024);
        try {
            write.write(input);
            write.flush();
        } catch (IOException e) {
            exception = e;
        } finally {
            // Closing in finally releases the handle even when the write fails, and this happens
            // before the partial file is deleted.
            write.close();
        }

        // After a failed write the partial output is removed and the original exception is
        // rethrown.
        if (exception != null) {
            file.delete();
            throw exception;
        }
    }

    /**
     * 从文件中读取字符串
     *
     * @throws IOException
     */
    public static String readFileToString(String filePath) throws IOException {
        File file = new File(filePath);

        // FileReader decodes with the platform default charset.
        BufferedReader reader = new BufferedReader(new FileReader(file), 1024);
        try {
            StringBuilder builder = new StringBuilder();
            char[] buffer = new char[1024];
            int len;
            // read returns -1 at end of stream, which ends the loop. Each chunk of up to 1024
            // chars is appended in order.
            while ((len = reader.read(buffer)) >= 0) {
                builder.append(buffer, 0, len);
            }
            return builder.toString();
        } finally {
            reader.close();
        }
    }

    /**
     * 获取MIME类型
     */
    public static Pair<String, String> getMimeType(File file) {
        // Returns (type, subtype). MimeTypeMap is tried first, then URLConnection, then the
        // extension category with subtype "*". Returns null for a null file, for no extension, for
        // "*", and for COMPRESS or OTHERS files.
        if (file == null) {
            return null;
        }

        String filename = file.getName();
        String ext = null;
        int lastDotIndex = filename.lastIndexOf('.');
        // The upper-bound test always holds here. A trailing dot, as in "name.", yields an empty
        // extension and therefore returns null below. For example, "Photo.JPG" gives "jpg".
        if (lastDotIndex >= 0 && lastDotIndex < filename.length()) {
            ext = filename.substring(lastDotIndex + 1).trim().toLowerCase(Locale.US);
        }

        if (TextUtils.isEmpty(ext) || ext.equals("*")) {
            return null;
        }

        MimeTypeMap map = MimeTypeMap.getSingleton();
        String mimeType = map.getMimeTypeFromExtension(ext);
        if (!TextUtils.isEmpty(mimeType)) {
            // Only a value of the exact form type/subtype is accepted; anything else falls through
            // to the next lookup.
            String[] pair = mimeType.split("/");
            if (pair != null && pair.length == 2) {
                return new Pair<String, String>(pair[0], pair[1]);
            }
        }

        // This second lookup works from the whole file name rather than from the extracted
        // extension.
        mimeType = URLConnection.guessContentTypeFromName(filename);
        if (!TextUtils.isEmpty(mimeType)) {
            String[] pair = mimeType.split("/");
            if (pair != null && pair.length == 2) {
                return new Pair<String, String>(pair[0], pair[1]);
            }
        }

        // The final fallback maps the extension's category to a wildcard subtype, so an extension
        // found only in AUDIO_EXTENSIONS yields ("audio", "*").
        FileType fileType = getFileType(file.getName());
        switch (fileType) {
            case IMAGE:
                return new Pair<String, String>("image", "*");
            case VOICE:
                return new Pair<String, String>("audio", "*");
            case VIDEO:
                return new Pair<String, String>("video", "*");
            case TEXT:
                return new Pair<String, String>("text", "*");

            default:
                return null;
        }
    }

    /**
     * Uses 1024-based units with one decimal. For example, 1536 gives "1.5 KB", 1048576 gives "1.0
     * MB", and 1023 gives "1023B" with no space.
     */
    public static String formatFileSize(long size) {
        if (size < 0) {
            return "0B";
        } else if (size < 1024L) {// 1KB
            return String.valueOf(size) + "B";
        } else if (size < 1048576L) {// 1MB
            return String.format(Locale.US, "%1$.1f KB", size / 1024.0);
        } else if (size < 1073741824L) {// 1GB
            return String.format(Locale.US, "%1$.1f MB", size / 1048576.0);
        } else {
            return String.format(Locale.US, "%1$.1f GB", size / 1073741824.0);
        }
    }

    /**
     * 根据文件扩展名取得文件类型
     */
    public static FileType getFileType(String fileName) {
        // A null name becomes empty, whose extension is also empty, so it falls through to OTHERS.
        fileName = fileName == null ? "" : fileName;
        String ext = getFileExtension(fileName);
        // The sets are tested in the order image, audio, video, text, compress. The first match
        // wins, which decides extensions that appear in two sets.
        if (IMAGE_EXTENSIONS.contains(ext)) {
            return FileType.IMAGE;
        } else if (AUDIO_EXTENSIONS.contains(ext)) {
            return FileType.VOICE;
        } else if (VIDEO_EXTENSIONS.contains(ext)) {
            return FileType.VIDEO;
        } else if (TEXT_EXTENSIONS.contains(ext)) {
            return FileType.TEXT;
        } else if (COMPRESS_EXTENSIONS.contains(ext)) {
            return FileType.COMPRESS;
        }

        return FileType.OTHERS;
    }

    /**
     * 去除文件名的扩展名
     */
    public static String stripExtension(String name) {
        // Only the last dot counts. "archive.tar.gz" gives "archive.tar", ".profile" gives "", and
        // "README" is returned unchanged.
        int lastDotIndex = name.lastIndexOf('.');
        if (lastDotIndex >= 0) {
            return name.substring(0, lastDotIndex);
        } else {
            return name;
        }
    }

    /**
     * 取得文件扩展名
     */
    public static String getFileExtension(String fileName) {
        if (TextUtils.isEmpty(fileName)) {
            return "";
        }

        String ext = "";
        try {
            // For example, "Report.Final.PDF " gives "pdf" after trimming and lower-casing, and a
            // name without a dot gives "". Locale.US keeps lower-casing independent of the device
            // language.
            int lastDotIndex = fileName.lastIndexOf('.');
            if (lastDotIndex >= 0 && lastDotIndex < fileName.length()) {
                ext = fileName.substring(lastDotIndex + 1).trim().toLowerCase(Locale.US);
            }
        } catch (Exception e) {
        }
        return ext;
    }

    /**
     * 获取存储剩余空间
     */
    @SuppressWarnings("deprecation")
    public static long getAvailableSpace(File path) {
        // A result of -1 means external storage is not mounted. The check uses the external
        // storage state even when path points somewhere else.
        long result = -1;
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            StatFs stats = new StatFs(path.getPath());
            // The cast makes the product use long arithmetic, so 1,000,000 blocks of 4096 bytes
            // give 4,096,000,000 instead of wrapping as an int. A result that still comes out
            // negative is reported as Long.MAX_VALUE.
            result = stats.getAvailableBlocks() * (long) stats.getBlockSize();
            if (result < 0) {
                result = Long.MAX_VALUE;
            }
        }

        return result;
    }

    /**
     * 拍照存储路径
     */
    public static File getTakenPicDir() {
        // Returns null when no external cache directory is available; the later getters that use
        // it behave the same way.
        File dir = LightMailApplication.getInstance().getExternalCacheDir();
        if (dir == null) {
            return null;
        }

        File file = new File(dir.getAbsolutePath() + File.separator + "taken_pic");
        // An existing entry is returned as is. Null is returned only when the entry is absent and
        // mkdirs fails.
        if (!file.exists() && !file.mkdirs()) {
            return null;
        } else {
            return file;
        }
    }

    /**
     * 获取涂鸦图片存储路径
     */
    public static File getScrawlPicDir() {
        File dir = LightMailApplication.getInstance().getExternalCacheDir();
        if (dir == null) {
            return null;
        }

        File file = new File(dir.getAbsolutePath() + File.separator + "scrawl_pic");
        if (!file.exists() && !file.mkdirs()) {
            return null;
        } else {
            return file;
        }
    }

    /**
     * 获取附件存储路径
     */
    public static File getAttachmentDir(String accountUuid) {
        File dir = LightMailApplication.getInstance().getExternalCacheDir();
        if (dir == null) {
            return null;
        }

        String path = dir.getAbsolutePath() + File.separator + "attachments";
        // With an account id the folder becomes attachments/<id>, which keeps each account's files
        // apart. A null or empty id uses the shared attachments folder.
        if (!TextUtils.isEmpty(accountUuid)) {
            path = path + File.separator + accountUuid;
        }
        File file = new File(path);
        if (!file.exists() && !file.mkdirs()) {
            return null;
        } else {
            return file;
        }
    }

    /**
     * 获取邮件文件存储路径
     */
    public static File getMailFileDir() {
        // Unlike the other directory getters, this one uses the internal cache directory.
        File dir = LightMailApplication.getInstance().getCacheDir();
        if (dir == null) {
            return null;
        }

        File file = new File(dir.getAbsolutePath() + File.separator + "mail_file");
        if (!file.exists() && !file.mkdirs()) {
            return null;
        } else {
            return file;
        }
    }

    /**
     * 获取优化临时文件存储路径
     */
    public static File getOptimizingFileDir() {
        File dir = LightMailApplication.getInstance().getExternalCacheDir();
        if (dir == null) {
            return null;
        }

        File file = new File(dir.getAbsolutePath() + File.separator + "optimizing_file");
        if (!file.exists() && !file.mkdirs()) {
            return null;
        } else {
            return file;
        }
    }

    /**
     * 获取LightMail根目录
     */
    public static File getStorageDir() {
        // The configured path takes priority. When it is empty, it defaults to LightMail under the
        // external storage root and is saved back, so later calls reuse it.
        String rootPath = AppSettings.getInstance().getAttachmentFilePath();
        if (TextUtils.isEmpty(rootPath)) {
            File rootDir = Environment.getExternalStorageDirectory();
            if (rootDir == null) {
                return null;
            } else {
                rootPath = rootDir.getAbsolutePath() + File.separator + "LightMail";
                AppSettings.getInstance().setAttachmentFilePath(rootPath);
            }
        }
        // The display form is written only when it is absent, so it keeps its first computed value
        // even if the path setting later changes.
        if (TextUtils.isEmpty(AppSettings.getInstance().getAttachmentShowFilePath())) {
            AppSettings.getInstance().setAttachmentShowFilePath(toDisplayStoragePath(rootPath));
        }
        File file = new File(rootPath);
        if (!file.exists() && !file.mkdirs()) {
            return null;
        } else {
            return file;
        }
    }

    /**
     * 转为显示用的存储路径
     */
    private static String toDisplayStoragePath(String path) {
        // Produces a label-prefixed path by replacing a storage root with a localized name.
        // String.replace swaps every occurrence of the root, not only the prefix.
        File parent = Environment.getExternalStorageDirectory();
        if (parent == null) {
            return null;
        }
        String parentPath = parent.getAbsolutePath();
        boolean emulated = Environment.isExternalStorageEmulated();
        String internalStorage = LightMailApplication.getInstance().getString(R.string.settings_internal_storage);
        String sdCard = LightMailApplication.getInstance().getString(R.string.settings_sd_card);

        List<String> storageRootList = FilePickerUtils.getStorageRoots(LightMailApplication.getInstance());
        // With a single storage root, the internal-storage label is used whether or not the
        // storage is emulated.
        if (storageRootList.size() == 1) {
            if (emulated) {
                return path.replace(parentPath, internalStorage);
            } else {
                return path.replace(parentPath, internalStorage);
            }
        } else if (path.contains(parentPath)) {
            if (emulated) {
                return path.replace(parentPath, internalStorage);
            } else {
                return path.replace(parentPath, sdCard);
            }
        } else if (storageRootList.size() == 2) {
            if (storageRootList.get(0).equalsIgnoreCase(parentPath)) {
                return path.replace(storageRootList.get(1), internalStorage);
            } else if (storageRootList.get(1).equalsIgnoreCase(parentPath)) {
                return path.replace(storageRootList.get(0), internalStorage);
            }
        }
        return null;
    }

    /**
     * 获取附件解压路径
     */
    public static File getAttachmentUnpackDir() {
        File dir = LightMailApplication.getInstance().getExternalCacheDir();
        if (dir == null) {
            return null;
        }

        File file = new File(dir.getAbsolutePath() + File.separator + "attachment_unpack");
        if (!file.exists() && !file.mkdirs()) {
            return null;
        } else {
            return file;
        }
    }

    /**
     * 把文件名中非法的字符替换下划线
     */
    @SuppressWarnings("boxing")
    public static String replaceIllegalChars(String name) {
        // Null or empty input is returned unchanged. For example, "a:b?.txt" becomes "a_b_.txt".
        if (TextUtils.isEmpty(name)) {
            return name;
        }

        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < name.length(); i++) {
            char c = name.charAt(i);
            if (ILLEGAL_FILE_NAME_CHARS.contains(c)) {
                builder.append('_');
            } else {
                builder.append(c);
            }
        }
        return builder.toString();
    }

}
