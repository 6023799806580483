/*
 * Static helpers for a media and file picker. They find storage roots, locate camera, screenshot
 * and picture folders under those roots, and list files either by walking the filesystem or by
 * querying MediaStore. Storage roots come from readMountedVolumes, which parses /proc/mounts and
 * then calls StorageManager methods by reflection; the find*Dirs helpers, getStorageEntries and
 * the storage-wide listings start from that list. Filesystem listings pass through collectFiles
 * and hasSuffix into FileEntry lists. MediaStore listings use selections from buildPathFilter and
 * buildSelection and are read by readMediaItems; both kinds of list are then reshaped into
 * FileGridEntry or FileItem lists. The static fields are folder-name, suffix and extension tables
 * plus query projections, all set up at class load.
 */
package im.lightmail.simple.ui.view.FilePicker;

import com.syvafen.mail.R;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.Loader;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.storage.StorageManager;
import android.provider.MediaStore;


import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class FilePickerUtils {

    /**
     * Folder names relative to a storage root; findCameraDirs appends each one to every root and
     * keeps only the results that exist as directories, so entries for layouts a device lacks cost
     * nothing.
     */
    static final String[] cameraDirs = {"Camera", "我的照片", "相机",Environment.DIRECTORY_DCIM + "/Camera",
            Environment.DIRECTORY_DCIM + "/100ANDRO", Environment.DIRECTORY_DCIM + "/100MEDIA",
            Environment.DIRECTORY_PICTURES + "/Camera", "Camera/Camera", "Camera/100ANDRO" };

    /**
     * Screenshot folder names used by findScreenshotDirs in the same root-by-name way as
     * cameraDirs.
     */
    static final String[] screenshotDirs = {"Screenshots", "Screenshot",Environment.DIRECTORY_DCIM + "/Screenshots",
            Environment.DIRECTORY_DCIM + "/Screenshot",Environment.DIRECTORY_PICTURES + "/Screenshot",
            Environment.DIRECTORY_PICTURES + "/Screenshots", "Photo/Screenshots", "Photo/Screenshot","Screencapture"
    };
    /**
     * Top-level picture folders used by findPictureDirs; because the later scans recurse, DCIM
     * here also takes in its Camera and Screenshots subfolders.
     */
    static final String[] pictureDirs = {Environment.DIRECTORY_PICTURES, Environment.DIRECTORY_DCIM,"Photos","Photo"
    };

    /**
     * Suffixes keep their leading dot because hasSuffix compares against the substring starting at
     * the last dot, for example ".jpg" from "IMG_1.JPG" (matched ignoring case).
     */
    public static final String[] imageSuffixes = {".jpg", ".png", ".gif", ".jpeg", ".bmp"};
    public static final String[] videoSuffixes = {".mp4", ".3gp", ".mkv"};
    /**
     * Union of the image and video suffixes, chosen by suffixesForType for type code 3.
     */
    public static final String[] mediaSuffixes = {".jpg", ".png", ".gif", ".jpeg", ".bmp", ".mp4", ".3gp", ".mkv"};

    /**
     * Extension sets hold bare lowercase extensions without the dot, filled once in the static
     * block and read only by getFileTypeCode; "asf" is in both the video and audio sets, and since
     * audio is tested first it classifies as audio.
     */
    private static final Set<String> archiveExtensions = new HashSet<String>();
    private static final Set<String> documentExtensions;
    private static final Set<String> videoExtensions;
    private static final Set<String> audioExtensions;
    private static final Set<String> imageExtensions;
    /**
     * Projection for the MediaStore Files query in queryMediaFiles; readMediaItems looks columns
     * up by name, so their order here does not matter, and including MEDIA_TYPE lets each row
     * carry its own kind.
     */
    private static final String[] fileProjection = new String[] {
            MediaStore.Files.FileColumns.DATA,
            MediaStore.Files.FileColumns.DATE_MODIFIED,
            MediaStore.Files.FileColumns.MEDIA_TYPE,
            MediaStore.Files.FileColumns.SIZE,
            MediaStore.Files.FileColumns.TITLE
    };
    /**
     * The image and video projections carry no MEDIA_TYPE column, so rows read from them by
     * readMediaItems take their kind from its fileType argument instead.
     */
    private static final String[] imageProjection = new String[] {
            MediaStore.Images.Media.DATA,
            MediaStore.Images.Media.SIZE,
            MediaStore.Images.Media.DATE_MODIFIED };
    private static final String[] videoProjection = new String[] {
            MediaStore.Video.Media.DATA,
            MediaStore.Video.Media.SIZE,
            MediaStore.Video.Media.DATE_MODIFIED };
    /**
     * The Files table of the external volume spans every media kind, which is why buildSelection
     * adds a media_type condition when querying it.
     */
    private static final Uri filesUri = MediaStore.Files.getContentUri("external");

    static {
        // The sets are mutable HashSets but are only written here during class initialisation;
        // every later access is a lookup.
        archiveExtensions.add("tar");
        archiveExtensions.add("gz");
        archiveExtensions.add("bz2");
        archiveExtensions.add("jar");
        archiveExtensions.add("iso");
        archiveExtensions.add("rar");
        archiveExtensions.add("zip");
        archiveExtensions.add("7z");
        //word、xml、ppt...
        documentExtensions = new HashSet<String>();
        documentExtensions.add("txt");
        documentExtensions.add("text");
        documentExtensions.add("doc");
        documentExtensions.add("docx");
        documentExtensions.add("rtf");
        documentExtensions.add("xls");
        documentExtensions.add("xlsx");
        documentExtensions.add("pdf");
        documentExtensions.add("ppt");
        documentExtensions.add("pptx");
        documentExtensions.add("html");
        documentExtensions.add("xml");
        documentExtensions.add("dwg");

        //program
        documentExtensions.add("js");
        documentExtensions.add("php");
        documentExtensions.add("m");
        documentExtensions.add("h");
        documentExtensions.add("java");
        documentExtensions.add("py");
        documentExtensions.add("log");

        //video
        videoExtensions = new HashSet<String>();
        videoExtensions.add("wmv");
        videoExtensions.add("asf");
        videoExtensions.add("asx");
        videoExtensions.add("rm");
        videoExtensions.add("rmvb");
        videoExtensions.add("mpg");
        videoExtensions.add("mpeg");
        videoExtensions.add("mpe");
        videoExtensions.add("dat");
        videoExtensions.add("vob");
        videoExtensions.add("dv");
        videoExtensions.add("3gp");
        videoExtensions.add("3g2");
        videoExtensions.add("mov");
        videoExtensions.add("avi");
        videoExtensions.add("mkv");
        videoExtensions.add("mp4");
        videoExtensions.add("m4v");
        videoExtensions.add("flv");

        //audio
        audioExtensions = new HashSet<String>();
        audioExtensions.add("acm");
        audioExtensions.add("aif");
        audioExtensions.add("aifc");
        audioExtensions.add("aiff");
        audioExtensions.add("asf");
        audioExtensions.add("au");
        audioExtensions.add("mp3");
        audioExtensions.add("wma");

        //image
        imageExtensions = new HashSet<String>();
        imageExtensions.add("jpg");
        imageExtensions.add("jpeg");
        imageExtensions.add("bmp");
        imageExtensions.add("gif");
        imageExtensions.add("png");
        imageExtensions.add("webp");
        imageExtensions.add("pcx");
        imageExtensions.add("tiff");
        imageExtensions.add("tga");
        imageExtensions.add("exif");
        imageExtensions.add("fpx");
        imageExtensions.add("svg");
        imageExtensions.add("cdr");
        imageExtensions.add("pcd");
        imageExtensions.add("dxf");
        imageExtensions.add("ufo");
        imageExtensions.add("eps");
        imageExtensions.add("ai");
        imageExtensions.add("raw");
        imageExtensions.add("tif");
        imageExtensions.add("ico");
    }

	/**
	 * Returns null for a null or empty list, otherwise one "_data like 'root%'" clause per root
	 * joined with " or ". For example ["/storage/emulated/0", "/storage/AB12"] gives "_data like
	 * '/storage/emulated/0%' or _data like '/storage/AB12%'", and the trailing % makes every file
	 * beneath a root match.
	 */
	public static String buildPathFilter(List<String> rootDirs) {
		String pathFilter = null;
		
		if (rootDirs != null && rootDirs.size() > 0) {
			pathFilter = "";

			// Tracks the first clause so " or " is placed only between clauses, never before the
			// first.
			boolean first = true;

			for (String zstrRootDir : rootDirs) {
                if (!first) {
                    pathFilter += " or ";
                }
                // single quotes are doubled so a path cannot break out of the SQL literal
                pathFilter += "_data like '" + zstrRootDir.replace("'", "''") + "%'";
                first = false;
			}
		}

		return pathFilter;
	}

    /**
     * Builds a Files-table selection of a media-type test AND the path filter. For fileType 1 and
     * one root "/r" the result is "media_type=1 AND ( _data like '/r%' ) ". MEDIA_TYPE_IMAGE and
     * MEDIA_TYPE_VIDEO are the MediaStore constants 1 and 3. Returns null when rootDirs is null or
     * empty, which a query treats as no filter.
     */
    public static String buildSelection(List<String> rootDirs, int fileType) {
        String pathFilter = null;
        String mediaTypeFilter = null;

        if (rootDirs != null && rootDirs.size() > 0) {
            pathFilter = buildPathFilter(rootDirs);

            // Codes 3 and 4 both select images or videos; that pair is wrapped in parentheses
            // because SQL AND binds tighter than OR, so without them the appended path filter
            // would bind only to the video test.
            switch (fileType) {
                case 1:
                    mediaTypeFilter = MediaStore.Files.FileColumns.MEDIA_TYPE + "="
                            + MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE;
                    break;
                case 2:
                    mediaTypeFilter = MediaStore.Files.FileColumns.MEDIA_TYPE + "="
                            + MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO;
                    break;
                case 3:
                case 4:
                    mediaTypeFilter = "(" + MediaStore.Files.FileColumns.MEDIA_TYPE + "="
                            + MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE + " OR "
                            + MediaStore.Files.FileColumns.MEDIA_TYPE + "="
                            + MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO + ")";
                    break;
                default:
                    break;
            }

            if (pathFilter != null) {
                // The path filter is also parenthesised so its chain of ORs stays grouped under
                // the single AND.
                mediaTypeFilter += " AND ( " + pathFilter + " ) ";
            }
        }

        return mediaTypeFilter;
    }

    /**
     * Queries the Files table for the given roots and type, newest DATE_ADDED first, and converts
     * the rows with readMediaItems. The -1 fallback type is not consulted because fileProjection
     * includes MEDIA_TYPE. An empty list comes back for a null context, no roots, or a null
     * cursor.
     */
    public static List<FileEntry> queryMediaFiles(Context context, List<String> rootDirs, int fileType) {

        ArrayList<FileEntry> fileItems = new ArrayList<FileEntry>();

        if (context != null && rootDirs != null && rootDirs.size() > 0) {

            String selection = buildSelection(rootDirs, fileType);

            Cursor cursor = context.getContentResolver().query(filesUri, fileProjection, selection,
                    null, MediaStore.Files.FileColumns.DATE_ADDED + " DESC");

            if (cursor != null) {
                fileItems = readMediaItems(cursor, -1);
                // The cursor is closed here once readMediaItems has consumed it, since that method
                // does not close it.
                cursor.close();
            }
        }

        return fileItems;
    }

    /**
     * Maps type codes 1, 2 and 3 to the image, video and combined suffix arrays; any other code
     * yields null, and hasSuffix rejects everything against null, so collectFiles then finds
     * nothing.
     */
    public static String[] suffixesForType(int fileTypeCode) {
        String[] ret = null;

        switch (fileTypeCode) {
            case 1:
                ret = imageSuffixes;
                break;
            case 2:
                ret = videoSuffixes;
                break;
            case 3:
                ret = mediaSuffixes;
                break;
        }

        return ret;
    }

    /**
     * Maps code 1 to 1 and code 2 to 3, the MediaStore image and video media-type values that
     * loadFileItems tests against; every other code, including 3 for mixed media, gives 0, so
     * those entries get neither the image nor the video flag.
     */
    public static int toMediaType(int fileTypeCode) {

        int mediaTypeCode = 0;

        switch (fileTypeCode) {
            case 1:
                mediaTypeCode = 1;
                break;
            case 2:
                mediaTypeCode = 3;
                break;
        }

        return mediaTypeCode;
    }

	/**
	 * Collect files with specified suffixes (extensions) from given
	 * directories and their subdirectories.
	 * 
	 * @param rootDirs
	 *            The directories to search for medias.
	 * @param suffixes
	 *            The allowed suffixes of file extensions.
	 * @return The paths of the files found.
	 */
    public static List<String> collectFiles(List<String> rootDirs,
                                            String[] suffixes) {

        // rootDirs must not be null; each root is scanned in list order and all matches are
        // appended to the one result list.
        ArrayList<String> files = new ArrayList<String>();

        int nSize = rootDirs.size();
        for (int i = 0; i < nSize; i++) {
            collectFilesRecursive(new File(rootDirs.get(i)), files, suffixes);
        }

        return files;
    }

    /**
     * Scan files under a directory recursively.
     */
    public static boolean collectFilesRecursive(File dir, List<String> medias,
                                                String[] suffixes) {
        // The result is false if any file directly inside dir was rejected, or if dir is itself a
        // non-matching file. The results of recursive calls are not folded in, so they only
        // contribute paths. A directory whose name starts with a dot is not entered; it falls
        // through to the file branch below.
        boolean ret = true;

        if (dir.isDirectory() && !dir.getName().startsWith(".")) {
            File[] files = dir.listFiles();
            if (files != null) {
                int size = files.length;
                for (int i = 0; i < size; i++) {
                    if (files[i].isDirectory()) {
                        collectFilesRecursive(files[i], medias, suffixes);
                    } else {
                        // Zero-length files are treated as non-matches along with files whose
                        // suffix is not in the list.
                        if (files[i].length() > 0 && hasSuffix(files[i], suffixes)) {
                            // medias may be null, in which case only the boolean result is
                            // produced and nothing is recorded.
                            if (medias != null) {
                                medias.add(files[i].getAbsolutePath());
                            }
                        } else {
                            ret = false;
                        }
                    }
                }
            }
        } else if (dir.length() > 0 && hasSuffix(dir, suffixes)) {
            if (medias != null) {
                medias.add(dir.getAbsolutePath());
            }
        } else {
            ret = false;
        }

        return ret;
    }

    /**
     * Takes the name from the last dot on, including the dot, and compares it to each suffix
     * ignoring case; "backup.tar.gz" yields ".gz". A name without a dot, or a null or empty suffix
     * array, gives false.
     */
    public static boolean hasSuffix(final File file, final String[] suffixes) {

        boolean ret = false;

        if (suffixes != null && suffixes.length > 0) {

            String filename = file.getName();
            int dotPos = filename.lastIndexOf(".");

            if (dotPos >= 0) {
                String fileExt = filename.substring(dotPos);
                int size = suffixes.length;
                for (int i = 0; i < size; i++) {
                    if (fileExt.equalsIgnoreCase(suffixes[i])) {
                        return true;
                    }
                }
            }
        }

        return ret;
    }

    public static void notifyMediaScanner(String path, Context context) {
        Uri uri = Uri.parse("file:///" + path);
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri);
        context.sendBroadcast(intent);
    }


    /**
     * Walks the roots on disk for the type's suffixes and turns each path into a FileEntry. Sizes
     * come from File.length and times from File.lastModified in milliseconds, and the image and
     * video flags come from toMediaType. rootDirs must not be null because collectFiles reads its
     * size.
     */
    public static List<FileEntry> loadFileItems(Context context, List<String> rootDirs, int fileType) {

        ArrayList<FileEntry> fileItems = new ArrayList<FileEntry>();

        List<String> files = collectFiles(rootDirs, suffixesForType(fileType));

        int size = files.size();

        int mediaTypeCode = toMediaType(fileType);

        for (int i = 0; i < size; i++) {

            final File file = new File(files.get(i));

            FileEntry item = new FileEntry(file.getAbsolutePath(), file.length(), file.lastModified(),
                    mediaTypeCode == 1,
                    mediaTypeCode == 3);

            fileItems.add(item);
        }

        // A background thread is started with the collected path list and its count before the
        // entries are sorted; the list is not changed in this method after that point.
        Thread imageSizeThread = new Thread(new MediaScanRunnable(size, files, context));
        imageSizeThread.start();

        // Entries are ordered with ModifiedTimeComparator; the returned order is that
        // comparator's, not the disk traversal order.
        Collections.sort(fileItems, new ModifiedTimeComparator());

        return fileItems;
    }

    /**
     * 查询images以便List调用
     */
    public static Loader<Cursor> createImageLoader(Context context, List<String> rootDirs, int fileType) {

        String pathFilter = buildPathFilter(rootDirs);

        return new CursorLoader(context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, imageProjection, pathFilter,
                null, MediaStore.Images.Media.DATE_ADDED + " DESC");
    }

    /**
     * 查询images以便List调用
     */
    public static Cursor queryImages(Context context) {

        List<String> rootDirs = getStorageRoots(context);

        String pathFilter = buildPathFilter(rootDirs);

        return context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, imageProjection, pathFilter,
                null, MediaStore.Images.Media.DATE_ADDED + " DESC"
                );
    }

    /**
     * 查询videos以便List调用
     */
    public static Loader<Cursor> createVideoLoader(Context context, List<String> rootDirs, int fileType) {

        String pathFilter = buildPathFilter(rootDirs);

        return new CursorLoader(context, MediaStore.Video.Media.EXTERNAL_CONTENT_URI, videoProjection, pathFilter,
                null, MediaStore.Video.Media.DATE_ADDED + " DESC");
    }

    /**
     * 查询videos以便List调用
     */
    public static Cursor queryVideos(Context context) {

        List<String> rootDirs = getStorageRoots(context);

        String pathFilter = buildPathFilter(rootDirs);

        return context.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, videoProjection, pathFilter,
                null, MediaStore.Video.Media.DATE_ADDED + " DESC"
        );
    }

    /**
     * Reads each row into a FileEntry, using columns looked up by name so any projection works. A
     * cursor without a DATA column gives an empty list. Rows are skipped when size is missing or
     * not positive, or when the path is null or no longer exists on disk. DATE_MODIFIED is stored
     * as MediaStore gives it, in seconds since the epoch.
     */
    public static ArrayList<FileEntry> readMediaItems(Cursor cursor, int fileType) {
        ArrayList<FileEntry> fileItems = new ArrayList<FileEntry>();

        if (cursor != null) {

            final int columnIndexData = cursor.getColumnIndex(MediaStore.Files.FileColumns.DATA);
            final int columnIndexSize = cursor.getColumnIndex(MediaStore.Files.FileColumns.SIZE);
            final int columnIndexDateModified = cursor.getColumnIndex(MediaStore.Files.FileColumns.DATE_MODIFIED);
            final int columnIndexMediaType = cursor.getColumnIndex(MediaStore.Files.FileColumns.MEDIA_TYPE);

            if (columnIndexData >= 0) {
                while (cursor.moveToNext()) {

                    long fileSize = 0;

                    if (columnIndexSize >= 0) {
                        fileSize = cursor.getLong(columnIndexSize);
                    }

                    if (fileSize > 0) {
                        String imagePath = null;
                        if (columnIndexData >= 0) {
                            imagePath = cursor.getString(columnIndexData);

                            if (imagePath == null || !new File(imagePath).exists()) {
                                continue;
                            }
                        }

                        long dateModified = 0;
                        if (columnIndexDateModified >= 0) {
                            dateModified = cursor.getLong(columnIndexDateModified);
                        }

                        // fileType is the fallback kind when the projection lacks MEDIA_TYPE; with
                        // -1 and no column, an entry gets neither the image nor the video flag.
                        long mediaType = fileType;
                        if (columnIndexMediaType >= 0) {
                            mediaType = cursor.getLong(columnIndexMediaType);
                        }

                        FileEntry item = new FileEntry(imagePath, fileSize, dateModified,
                                mediaType == MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE,
                                mediaType == MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO
                        );

                        fileItems.add(item);
                    }
                }
            }
        }

        return fileItems;
    }

    /**
     * Scans the existing camera folders for images and wraps each path in an image-style
     * FileGridEntry (1, -1, path, null), the same form buildCategoryItems uses for images.
     */
    public static ArrayList<FileGridEntry> getCameraItems(Context context) {
        List<FileEntry> fileItems = null;
        ArrayList<FileGridEntry> items = new ArrayList<FileGridEntry>();

        fileItems = loadFileItems(context, findCameraDirs(context), 1);// 查找系统相册图片

        if(fileItems!=null){
            for (FileEntry item:
                    fileItems) {
                FileGridEntry fileEntry2 = new FileGridEntry(1,-1,item.path,null);
                items.add(fileEntry2);
            }
        }

        return items;
    }

    /**
     * Same as getCameraItems, but over the existing screenshot folders.
     */
    public static ArrayList<FileGridEntry> getScreenshotItems(Context context) {
        List<FileEntry> fileItems = null;
        ArrayList<FileGridEntry> items = new ArrayList<FileGridEntry>();

        fileItems = loadFileItems(context, findScreenshotDirs(context), 1);

        if(fileItems!=null){
            for (FileEntry item:
                    fileItems) {
                FileGridEntry fileEntry2 = new FileGridEntry(1,-1,item.path,null);
                items.add(fileEntry2);
            }
        }


        return items;
    }

    /**
     * Combines every storage root with every camera folder name and keeps those that exist as
     * directories, grouped by root in cameraDirs order; an empty root list gives an empty result.
     */
    public static ArrayList<String> findCameraDirs(Context context) {
        List<String> rootDirs = getStorageRoots(context);

        ArrayList<String> dirs = new ArrayList<String>();

        for (String rootDir : rootDirs) {
            for (String cameraDir : FilePickerUtils.cameraDirs) {
                String path = rootDir + "/" + cameraDir;
                if (isExistingDirectory(path)) {
                    dirs.add(path);
                }
            }
        }

        return dirs;
    }

    /**
     * Same root-by-name search as findCameraDirs, using pictureDirs.
     */
    public static ArrayList<String> findPictureDirs(Context context) {
        List<String> rootDirs = getStorageRoots(context);

        ArrayList<String> dirs = new ArrayList<String>();

        for (String rootDir : rootDirs) {
            for (String pictureDir : FilePickerUtils.pictureDirs) {
                String path = rootDir + "/" + pictureDir;
                if (isExistingDirectory(path)) {
                    dirs.add(path);
                }
            }
        }

        return dirs;
    }

    /**
     * Same root-by-name search as findCameraDirs, using screenshotDirs.
     */
    public static ArrayList<String> findScreenshotDirs(Context context) {
        List<String> rootDirs = getStorageRoots(context);
        ArrayList<String> dirs = new ArrayList<String>();

        for (String rootDir : rootDirs) {
            for (String screenshotDir : FilePickerUtils.screenshotDirs) {
                String path = rootDir + "/" + screenshotDir;
                if (isExistingDirectory(path)) {
                    dirs.add(path);
                }
            }
        }

        return dirs;
    }


	private static boolean isExistingDirectory(String zstrDir) {
        File file = new File(zstrDir);
		return file.exists() && file.isDirectory();
	}

	/**
	 * Storage roots come only from readMountedVolumes; the list can be empty if /proc/mounts
	 * cannot be read.
	 */
	public static List<String> getStorageRoots(Context context) {
        StorageManager storageManager = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
        return readMountedVolumes(storageManager);
	}

    /**
     * Looks up the platform's status_bar_height dimension by name and returns it in pixels. If the
     * identifier is not found it is 0, and getDimension then throws Resources.NotFoundException.
     */
    public static float getStatusBarHeight(Context context) {
        Resources resources = context.getResources();
        int resourceId = resources.getIdentifier("status_bar_height", "dimen", "android");
        return resources.getDimension(resourceId);
    }

    /**
     * Lowercases the text from the last dot using Locale.US and compares it to five image
     * suffixes, so "a/PIC.PNG" matches. A dot that occurs only in a folder name yields something
     * like ".d/file", which matches nothing.
     */
    public static boolean isImageFile(String file) {
        //设置支持的图片格式后缀名
        String[] str = new String[]{".jpg", ".png", ".gif", ".jpeg", ".bmp"};
        if (file.lastIndexOf(".") != -1) {
            String fileType = file.substring(file
                    .lastIndexOf(".")).toLowerCase(Locale.US);
            for (int i = 0; i < 5; i++) {
                if (str[i].equals(fileType)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Labels each storage root as internal storage or SD card. One root is always internal. With
     * emulated primary storage, every root other than the default external path becomes an SD
     * card, and if one root matched that path an internal entry for it is put first. For example,
     * [/storage/emulated/0, /storage/AB12] gives [internal /storage/emulated/0, SD /storage/AB12].
     * Without emulation, the root equal to the default path is the SD card and the others are
     * inserted first as internal.
     */
    public static List<FileItem> getStorageEntries(Context context) {

        List<FileItem> items = new ArrayList<FileItem>();
        List<String> roots = getStorageRoots(context);

        String internal_storage = context.getResources().getString(R.string.fp_internal_storage);
        String sd_card = context.getResources().getString(R.string.fp_gallery_item_sd);

        String defaultPath = Environment.getExternalStorageDirectory().getAbsolutePath();
        boolean isExternalStorageEmulated = Environment.isExternalStorageEmulated();

        int size = roots.size();

        if (size == 1) {
            items.add(new FileItem(internal_storage, 3, 0, roots.get(0), null,null));
        } else {
            if (isExternalStorageEmulated) {

                for (int i = 0; i < size; i++) {
                    if (!roots.get(i).equals(defaultPath)) {
                        items.add(new FileItem(sd_card, 3, 0, roots.get(i), null,null));
                    }
                }

                if (items.size() < roots.size()) {
                    items.add(0, new FileItem(internal_storage, 3, 0, defaultPath, null,null));
                }

            } else {
                for (int i = 0; i < size; i++) {
                    if (roots.get(i).equals((defaultPath))) {
                        items.add(new FileItem(sd_card, 3, 0, roots.get(i), null,null));

                    } else {
                        items.add(0, new FileItem(internal_storage, 3, 0, roots.get(i), null,null));
                    }
                }
            }
        }

        return items;
    }

    /**
     * Lists the non-hidden subfolders of parent, each with the count of its own non-hidden
     * subfolders. parent must be an existing directory, because listSubdirectories returns null
     * otherwise and addAll rejects null.
     */
    public static List<FileItem> listSubfolders(Context context,String parent) {

        List<FileItem> items = new ArrayList<FileItem>();
        List<String> folders = new ArrayList<String>();
        int count = 0;


        folders.addAll(listSubdirectories(parent));
        for (String folder1 : folders) {
            File temp = new File(folder1);

            count = listSubdirectories(folder1).size();

            items.add(new FileItem(temp.getName(), 2, count, folder1,null,null));
        }


        return items;
    }

    /**
     * Same test as isVideoFile's name suggests, applied like isImageFile: the lowercased text from
     * the last dot is compared to the three video suffixes.
     */
    public static boolean isVideoFile(String file) {
        //设置支持的视频格式后缀名
        String[] str = new String[]{".mp4", ".3gp", ".mkv"};
        if (file.lastIndexOf(".") != -1) {
            String fileType = file.substring(file
                    .lastIndexOf(".")).toLowerCase(Locale.US);
            for (int i = 0; i < 3; i++) {
                if (str[i].equals(fileType)) {
                    return true;
                }
            }
        }
        return false;
    }

	/**
	 * Returns null when parent is not an existing directory, otherwise its non-hidden, non-empty
	 * regular files as absolute paths, ordered by FileNameComparator; an empty or unreadable
	 * folder gives an empty list.
	 */
	public static List<String> listFiles(String parent) {
        List<String> entries = null;

        if (isExistingDirectory(parent)) {
            entries = new ArrayList<String>();
            File folder = new File(parent);
            File[] files = folder.listFiles();
            if (files != null && files.length > 0) {
                Arrays.sort(files, new FileNameComparator());

                for (File f : files) {
                    if (f.isFile() && !f.getName().startsWith(".") && f.length() > 0) {
                        entries.add(f.getAbsolutePath());
                    }
                }
            }
        }

		return entries;
	}

    /**
     * Returns null when parent is not an existing directory, otherwise its subfolders whose names
     * do not start with a dot, ordered by FileNameIgnoreCaseComparator.
     */
    static public List<String> listSubdirectories(String parent) {
        List<String> entries = null;

        if (isExistingDirectory(parent)) {
            entries = new ArrayList<String>();
            File folder = new File(parent);
            File[] files = folder.listFiles();
            if (files != null && files.length > 0) {
                Arrays.sort(files, new FileNameIgnoreCaseComparator());

                for (File f : files) {
                    if (f.isDirectory() && !f.getName().startsWith(".")) {
                        entries.add(f.getAbsolutePath());
                    }
                }
            }
        }

        return entries;
    }

    /**
     * Builds the volume list in two passes. The first pass reads /proc/mounts and keeps the mount
     * point of each line that has the listed uid and gid markers and no "asec". The second pass
     * adds mounted paths reported by StorageManager. Every listed exception is printed and the
     * paths gathered so far are returned, so a failure to open /proc/mounts also skips the
     * StorageManager pass and yields an empty list.
     */
    private static ArrayList<String> readMountedVolumes(StorageManager storageManager) {

        BufferedReader bufferedReader = null;
        FileReader fileReader = null;
        ArrayList<String> mVolumes = new ArrayList<String>();
        ArrayList<String> mVold = new ArrayList<String>();

        try {
            fileReader = new FileReader("/proc/mounts");
            bufferedReader = new BufferedReader(fileReader, 8192);

            do {
                String line = bufferedReader.readLine();
                if (line.contains("uid=1000") && (line.contains("gid=1015")|| line.contains("gid=1023")) && !line.contains("asec")) {
                    // Mount lines are whitespace-separated: the first field is the device and the
                    // second the mount point.
                    String[] mountGroups = line.split("\\s+");
                    String path = mountGroups[0];
                    // Duplicates are judged by device, so a device mounted at several points
                    // contributes only its first mount point.
                    if (mVold != null && !mVold.contains(path)) {
                        mVold.add(path);
                        mVolumes.add(mountGroups[1]);
                    }
                }
            }
            while (bufferedReader.read() != -1);

            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH &&
                    storageManager != null) {
                // getVolumePaths and getVolumeState are looked up by reflection rather than called
                // directly, and only on API levels above ICE_CREAM_SANDWICH.
                String mPaths[] = (String[])StorageManager.class.getMethod("getVolumePaths").invoke(storageManager);
                if (mPaths != null) {
                    for (int j = 0; j < mPaths.length; j++) {
                        Method mGetVolumeState = StorageManager.class.getMethod("getVolumeState", new Class[]{String.class});
                        String path = mPaths[j];
                        String state = (String)mGetVolumeState.invoke(storageManager, path);
                        // Only volumes whose state equals MEDIA_MOUNTED are added, and paths
                        // already found in /proc/mounts are not repeated.
                        if (Environment.MEDIA_MOUNTED.equals(state)) {
                            if (!mVolumes.contains(path)) {
                                mVolumes.add(path);
                            }
                        }
                    }
                }
            }

        }  catch (final FileNotFoundException e) {
            e.printStackTrace();
        } catch (final IOException e) {
            e.printStackTrace();
        } catch (final SecurityException e) {
            e.printStackTrace();
        } catch (final NoSuchMethodException e) {
            e.printStackTrace();
        } catch (final IllegalArgumentException e) {
            e.printStackTrace();
        } catch (final IllegalAccessException e) {
            e.printStackTrace();
        } catch (final InvocationTargetException e) {
            e.printStackTrace();
        } finally {
            // Both reader objects are closed in finally whether or not parsing failed; errors
            // while closing are only printed.
            try {
                if (fileReader != null)
                    fileReader.close();
                if (bufferedReader != null)
                    bufferedReader.close();
            } catch(final Exception e) {
                e.printStackTrace();
            }
        }

        return mVolumes;
    }


    public static int dpToPx(Context ctx, int dp) {
        // Scales by display density and adds 0.5 before truncating, which rounds to the nearest
        // pixel for positive values: 3 dp at density 1.5 gives 4.5 + 0.5 = 5 px.
        return (int) (dp * ctx.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * Measures each image without loading pixels, because inJustDecodeBounds makes decodeFile read
     * only the header. One Options object is reused and each decode overwrites outWidth and
     * outHeight; BitmapFactory sets outWidth to -1 when decoding fails.
     */
    public static ArrayList<FileInfo> readImageSizes(List<String> files) {
        ArrayList<FileInfo> fileInfos = new ArrayList<FileInfo>();

        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        for (Iterator iterator = files.iterator(); iterator.hasNext(); ) {
            FileInfo item = new FileInfo();

            String filePath = (String) iterator.next();
            item.setPath(filePath);

            BitmapFactory.decodeFile(filePath, opts);
            item.setWidth(opts.outWidth);
            item.setHeight(opts.outHeight);

            fileInfos.add(item);
        }

        return fileInfos;
    }

    /**
     * Copies each existing image that is not already under destDir into destDir under a unique
     * name, then records its path and bounds-only dimensions. Missing source files are skipped. If
     * the copy fails, the original path is kept and measured instead.
     */
    public static ArrayList<FileInfo> loadImageInfos(List<String> files, String destDir) {
        ArrayList<FileInfo> fileInfos = new ArrayList<FileInfo>();
        String filePath;

        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;

        // A trailing separator keeps the prefix check below exact: "/data/out/" does not match
        // "/data/outbox/a.jpg", which a bare "/data/out" would.
        if (!destDir.endsWith(File.separator)) {
            destDir += File.separator;
        }

        for (int i = 0, n = files.size(); i < n; i++) {
            filePath = files.get(i);
            File imgFile = new File(filePath);
            if (imgFile.exists()) {
                FileInfo item = new FileInfo();
                if (!filePath.startsWith(destDir)){
                    String destFileFullName = destDir + imgFile.getName();
                    String destPath = uniqueFileName(destFileFullName);
                    // A null name from uniqueFileName drops this file from the result entirely.
                    if (destPath == null) {
                        continue;
                    }
                    File destFile = new File(destPath);
                    if (copyFile(imgFile, destFile)) {
                        filePath = destFile.getAbsolutePath();
                    }
                }

                item.setPath(filePath);

                BitmapFactory.decodeFile(filePath, opts);
                item.setWidth(opts.outWidth);
                item.setHeight(opts.outHeight);

                fileInfos.add(item);
            }
        }

        return fileInfos;
    }

    /**
     * Returns the path unchanged if nothing exists there, otherwise inserts "(n)" before the
     * extension, starting at 1. If "photo.jpg" and "photo(1).jpg" both exist, the result is
     * "photo(2).jpg"; "notes" becomes "notes(1)", and ".nomedia", whose dot is at position 0,
     * becomes "(1).nomedia".
     */
    public static String uniqueFileName(String fileFullName) {

        File file = new File(fileFullName);
        if (!file.exists()) {
            return file.getAbsolutePath();
        }

        int dotPos;
        String fileName = file.getName();
        String folder = file.getParent();
        String extension = "";
        String nameNoExt = fileName;

        dotPos = fileName.lastIndexOf(".");
        if (dotPos >= 0) {
            nameNoExt = fileName.substring(0, dotPos);
            extension = fileName.substring(dotPos);
        }

        int index = 1;
        File newFile = new File(folder + File.separator + nameNoExt + "(" + index + ")" + extension);

        while (newFile.exists()) {
            index += 1;
            if (index > Integer.MAX_VALUE) {
                return null;
            }

            newFile = new File(folder + File.separator + nameNoExt + "(" + index + ")" + extension);
        }

        return  newFile.getAbsolutePath();
    }

    /**
     * Streams src into destFile through a 1 KiB buffer, replacing any existing content. Returns
     * true only if src exists, every read and write succeeds, and the streams close without error;
     * any exception is printed and turned into false.
     */
    public static boolean copyFile(File src, File destFile) {

        InputStream inputStream = null;
        FileOutputStream outputStream = null;
        byte[] buffer = null;

        try
        {
            if (src.exists())
            {

                inputStream    = new FileInputStream(src);
                outputStream = new FileOutputStream(destFile);

                buffer = new byte[1024];
                int length = 0;
                while ((length = inputStream.read(buffer)) != -1)
                {

                    outputStream.write(buffer, 0, length);
                }

            } else
            {

                return false;
            }

        } catch (Exception e)
        {
            e.printStackTrace();
            return false;
        } finally
        {
            try
            {

                inputStream.close();
                outputStream.flush();
                outputStream.close();

            } catch (Exception e)
            {

                e.printStackTrace();
                // a failed close also makes the copy fail
                return false;

            }

        }

        return true;
    }

    /**
     * Formats the size of a readable regular file using 1024-based units, with thresholds at 1
     * KiB, 1 MiB (1048576) and 1 GiB (1073741824); anything else gives "". The "#.00" pattern
     * always shows two decimals and no leading zero, so 1536 bytes gives "1.50 KB" and an empty
     * file gives ".00 B".
     */
    public static String formatFileSize(String path) {
        String   result    =   "";
        long     bytes_size =   0 ;
        File f = new File(path);
        DecimalFormat df = new DecimalFormat("#.00");
        if(f.exists() && f.canRead()&& f.isFile()) {
            bytes_size = f.length();
            if (bytes_size < 1024)
            {
                result = df.format((double)bytes_size) + " B";

            } else if (bytes_size < 1048576)
            {
                result = df.format((double)bytes_size/1024) + " KB";

            }else if (bytes_size < 1073741824) {
                result = df.format((double)bytes_size/(1024 * 1024)) + " MB";

            }else {
                result = df.format((double) bytes_size / (1024 * 1024 * 1024)) + " GB";
            }
        }

        return result ;
    }



    /**
     * Classifies by the text after the last dot, trimmed and lowercased: 5 image, 2 audio, 1
     * video, 4 document, 3 archive, 0 for unknown or no dot. The sets are tested in that order, so
     * "clip.asf" gives 2 and "pack.tar.gz" looks only at "gz" and gives 3.
     */
    public static int getFileTypeCode(String fileName) {

        int pos = fileName.lastIndexOf(".");
        if (pos >= 0) {
            String ext = fileName.substring(pos + 1).trim().toLowerCase(Locale.US);

            if (imageExtensions.contains(ext)) {
                return 5;
            } else if (audioExtensions.contains(ext)) {
                return 2;
            } else if (videoExtensions.contains(ext)) {
                return 1;
            } else if (documentExtensions.contains(ext)) {
                return 4;
            } else if (archiveExtensions.contains(ext)) {
                return 3;
            }



        }

        return 0;
    }

    /**
     * 一级菜单 快捷菜单选项
     */
    public static List<FileGridEntry> buildCategoryItems(List<FileEntry> items) {
        // Four fixed type-0 entries come first, with second arguments 1, 0, 2 and 3 in that order;
        // they are followed by one entry per item, type 1 for images and type 2 for videos. Items
        // with neither flag are left out.
        List<FileGridEntry> categoryItems = new ArrayList<FileGridEntry>();

        FileGridEntry entryCamera = new FileGridEntry(0,1,null,null);
        FileGridEntry entryGallery = new FileGridEntry(0,0,null,null);
        FileGridEntry entryScreenshots = new FileGridEntry(0,2,null,null);
        FileGridEntry entrySdCard = new FileGridEntry(0,3,null,null);

        categoryItems.add(entryCamera);
        categoryItems.add(entryGallery);
        categoryItems.add(entryScreenshots);
        categoryItems.add(entrySdCard);

        if(items!=null){
            for (FileEntry item:
                    items) {
                if(item.isImage){
                    FileGridEntry fileEntry2 = new FileGridEntry(1,-1,item.path,null);
                    categoryItems.add(fileEntry2);
                }else if(item.isVideo){
                    FileGridEntry fileEntry2 = new FileGridEntry(2,-1,item.path,null);
                    categoryItems.add(fileEntry2);
                }
            }
        }
        return categoryItems;
    }

    /**
     * 二级目录 具体文件
     */
    public static List<FileGridEntry> listFilesInFolder(Context context, int mediaType,String path){
        // Scans path recursively but keeps only files whose parent is exactly path, so path must
        // be written as File.getParent would write it; a trailing slash matches nothing. Code 3
        // loads images and videos, and any other code loads images only.
        List<FileGridEntry> fileEntryList = new ArrayList<FileGridEntry>();
        List<FileEntry> fileItems = null;
        List<String> rootDirs = new ArrayList<>();
        rootDirs.add(path);
        if(mediaType == 3){
            fileItems = loadFileItems(context, rootDirs, 3);
        }else{
            fileItems = loadFileItems(context, rootDirs, 1);
        }
        if(fileItems!=null){

            for (FileEntry item:
                    fileItems) {
                File file = new File(item.path);
                if(!(file.getParent().equals(path))){
                    continue;
                }

                // loadFileItems leaves both flags false for code 3, so in that case the name-based
                // isImageFile and isVideoFile checks are what classify each file.
                if(item.isImage || isImageFile(item.path)){
                    FileGridEntry fileEntry2 = new FileGridEntry(1,-1,item.path,null);
                    fileEntryList.add(fileEntry2);
                }else if(item.isVideo || isVideoFile(item.path)){
                    FileGridEntry fileEntry2 = new FileGridEntry(2,-1,item.path,null);
                    fileEntryList.add(fileEntry2);
                }

            }

        }
        return fileEntryList;
    }
    /**
     * 二级目录 文件夹本身
     */
    public static List<FileGridEntry> listFolders(Context context, int mediaType){

        // Produces one type-4 entry per distinct folder that directly holds a matching file under
        // the picture folders, named after that folder. Folders are ordered by the first file seen
        // in the sorted load, and each file triggers a linear search of the entries built so far.
        List<FileGridEntry> fileEntryList = new ArrayList<FileGridEntry>();
        List<FileEntry> fileItems = null;
        ArrayList<String> rootDirs = findPictureDirs(context);

        if(mediaType == 3){
            fileItems = loadFileItems(context, rootDirs, 3);
        }else{
            fileItems = loadFileItems(context, rootDirs, 1);
        }

        if(fileItems!=null){

            for (FileEntry item:
                    fileItems) {
                File file = new File(item.path);
                FileGridEntry fileEntryFolder = null;
                for (FileGridEntry file2:
                        fileEntryList) {
                    if(file2.getType() == 5){
                        continue;
                    }
                    if (file2.getPath().equals(file.getParentFile().getAbsolutePath())){
                        fileEntryFolder = file2;
                        break;
                    }
                }
                if(fileEntryFolder!=null){
                        continue;
                }else{
                    FileGridEntry fileEntry2 = new FileGridEntry(4,-1,file.getParentFile().getAbsolutePath(),file.getParentFile().getName());
                    fileEntryList.add(fileEntry2);
                }

            }

        }
        return fileEntryList;
    }

    /**
     *列出双级菜单的所有文件夹
     */
    public static List<FileItem> listFolderSummaries(Context context,int fileType) {
        // Groups MediaStore results from all storage roots by parent folder. Each folder's
        // FileItem starts at count 1 and gains one for every further file. The path of the first
        // file seen, which is the most recently added given the query order, is stored as its
        // fifth argument. Code 3 covers images and videos; any other code covers images only.
        List<FileItem> fileEntryList = new ArrayList<FileItem>();
        List<FileEntry> fileItems = null;
        List<String> rootDirs = getStorageRoots(context);

        if(fileType == 3){

            fileItems = queryMediaFiles(context, rootDirs, 3);

        }else{
            fileItems = queryMediaFiles(context, rootDirs, 1);

        }

        if(fileItems!=null){

            for (FileEntry item:
                    fileItems) {
                File file = new File(item.path);
                FileItem fileEntryFolder = null;
                for (FileItem file2:
                        fileEntryList) {
                    if (file2.getPath().equals(file.getParentFile().getAbsolutePath())){
                        fileEntryFolder = file2;
                        break;
                    }
                }
                if(fileEntryFolder!=null){
                    fileEntryFolder.setCount(fileEntryFolder.getCount()+1);
                }else{
                    FileItem fileItem = new FileItem(file.getParentFile().getName(),
                            0,
                            1,
                            file.getParentFile().getAbsolutePath(),
                            item.path,
                            null);
                    fileEntryList.add(fileItem);
                }

            }

        }
        return fileEntryList;
    }

    /**
     * Lists parent's subfolders first and then its files. Each folder (type 2) carries the count
     * of its visible non-empty files plus its visible subfolders. Each file (type 1) carries its
     * formatted size and its getFileTypeCode value. parent must be an existing directory, because
     * both list helpers return null otherwise.
     */
    public static List<FileItem> listDirectoryContents(Context context, String parent) {

        List<FileItem> items = new ArrayList<FileItem>();
        List<String> folders = new ArrayList<String>();
        List<String> files = new ArrayList<String>();
        int count = 0;
        int fileType = -1;



        folders.addAll(listSubdirectories(parent));
        files.addAll(listFiles(parent));

        for (String folder1 : folders) {
            File temp = new File(folder1);

            count = listFiles(folder1).size() + listSubdirectories(folder1).size();

            items.add(new FileItem(temp.getName(), 2, count, folder1,null,null));
        }


        for (String file2 : files) {
            File temp = new File(file2);

            fileType = getFileTypeCode(file2);
            FileItem fileItem = new FileItem(temp.getName(),1,0,file2,null,formatFileSize(temp.getAbsolutePath()));
            fileItem.setFileType(fileType);
            items.add(fileItem);
        }
        return items;
    }

    /**
     * Merges the top levels of every storage root: all roots' folders come before any files.
     * Folders whose visible file and subfolder count is zero are left out, while files are kept
     * with their formatted size and type code.
     */
    public static List<FileItem> listAllStorageContents(Context context) {

        List<FileItem> items = new ArrayList<FileItem>();
        List<String> rootDirs = FilePickerUtils.getStorageRoots(context);

        List<String> folders = new ArrayList<String>();
        List<String> files = new ArrayList<String>();
        int count = 0;
        int fileType = -1;

        for (String rootDir : rootDirs) {

            folders.addAll(listSubdirectories(rootDir));
            files.addAll(listFiles(rootDir));

        }
        for (String folder1 : folders) {
            File temp = new File(folder1);

            count = listFiles(folder1).size() + listSubdirectories(folder1).size();

            if(count!=0){
                items.add(new FileItem(temp.getName(), 2, count, folder1,null,null));
            }

        }

        for (String file2 : files) {
            File temp = new File(file2);

            fileType = getFileTypeCode(file2);
            FileItem fileItem = new FileItem(temp.getName(),1,0,file2,null,formatFileSize(temp.getAbsolutePath()));
            fileItem.setFileType(fileType);
            items.add(fileItem);
        }

        return items;
    }

    public static Bitmap loadThumbnail(String path){
        // Images are tested before videos; a path matching neither suffix list gives null without
        // calling ThumbnailHelper.
        Bitmap bitmap = null;
        if(FilePickerUtils.isImageFile(path))
            bitmap = ThumbnailHelper.getImageThumbnail(path,1);
        else if(FilePickerUtils.isVideoFile(path))
            bitmap = ThumbnailHelper.getVideoThumbnail(path,1);

        return bitmap;
    }
}
