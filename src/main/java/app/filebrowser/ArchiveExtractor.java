/*
 * Extracts zip archives while guessing the charset of the entry names. Each candidate encoding is
 * tried in turn: GBK, UTF-8 and ASCII, or only the caller's charset. Every entry name is checked
 * with isGarbled, and a garbled name discards what was collected and moves on to the next
 * encoding. extractZip writes only image entries to disk but returns every kept file, while
 * extractNamedFile copies only entries with one given base name. isInsideDir keeps extracted paths
 * under the output directory, and a shared AtomicBoolean lets another thread cancel extractZip
 * between entries.
 */
package app.filebrowser;

import im.lightmail.lightmailcommoncomponents.view.ViewException;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.Character.UnicodeBlock;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ArchiveExtractor {

    /**
     * Candidate encodings, tried in this order when no charset is given.
     */
    public static String[] ENCODINGS = new String[]{"GBK", "UTF-8", "ASCII"};

    /**
     * Reset to 0 by extractZip for each entry that passes the garble check; being static, it is
     * shared by all calls and threads.
     */
    public static int cursor = 0;

    /**
     * Maps each name in ENCODINGS to its position, for example "UTF-8" to 1, filled once by the
     * static block below.
     */
    public static HashMap<String, Integer> ENCODING_INDEX = new HashMap<String, Integer>();
    /**
     * 匹配目录路径与文件名的pattern
     */
    private static final Pattern PATH_PATTERN = Pattern.compile("([0-9a-zA-Z ?\u00b7\\-\\<\\>\\(\\)\\[\\]_\\.]*/)+([0-9a-zA-Z ?\u00b7\\-\\<\\>\\(\\)\\[\\]_]*(\\.[0-9a-zA-Z]*)*)");
    static {
        for (int i = 0; i < ENCODINGS.length; i++) {
            ENCODING_INDEX.put(ENCODINGS[i], i);
        }
    }

    /**
     * Returns the files for the first encoding under which no entry name looks garbled, whether
     * written now or already present. Returns null if cancelled, or an empty list if every default
     * encoding fails. Throws ViewException when the single given charset yields a garbled name.
     */
    public static ArrayList<File> extractZip(String zipFile, String outputPath, String charset, AtomicBoolean cancel) throws Exception {
        // Archive base name without extension, for example "/sdcard/mail/report.zip" gives
        // "report", used by isGarbled as a hint; the path needs a '.' after its last '/' or
        // substring throws.
        String first = zipFile.substring(zipFile.lastIndexOf("/") + 1, zipFile.lastIndexOf("."));
        String[] encodings = ENCODINGS;
        // An explicit charset replaces the list, so there is exactly one attempt.
        if (charset != null) {
            encodings = new String[]{charset};
        }
        boolean sucessed = true;
        ArrayList<File> result = new ArrayList<File>();
        for (int i = 0; i < encodings.length; i++) {
            // A cancel seen before an attempt makes the method return null.
            if (cancel.get()) {
                result = null;
                break;
            }
            sucessed = true;
            ZipFile zipArchive = null;
            try {
                // Any failure to open, such as a bad file or an unknown charset name, becomes a
                // plain Exception with no message or cause.
                zipArchive = new ZipFile(new File(zipFile), Charset.forName(encodings[i]));
            } catch (Exception e) {
                throw new Exception();
            }
            Enumeration e = zipArchive.entries();
            while (e.hasMoreElements()) {
                if (cancel.get()) {
                    zipArchive.close();
                    return null;
                }
                ZipEntry zipEntry = (ZipEntry) e.nextElement();
                // One garbled name rejects the whole encoding: results so far are dropped and the
                // break leads to the next encoding, except on the last one, which ends the method.
                if (isGarbled(zipEntry.getName(), first)) {
                    result.clear();
                    sucessed = false;
                    if (i == encodings.length - 1) {
                        zipArchive.close();
                        if (charset != null) {
                            throw new ViewException();
                        } else
                            return result;
                    }
                    break;
                }
                ArchiveExtractor.cursor = 0;
                // Only the exact "__MACOSX/" directory entry is skipped; entries beneath it still
                // go through the checks below.
                if (zipEntry.getName().equalsIgnoreCase("__MACOSX/")) {
                    continue;
                }
                if (zipEntry.isDirectory()) {
                    File dir = new File(outputPath + File.separator + zipEntry.getName());
                    // Canonical-path check so a name containing "../" cannot create directories
                    // outside outputPath.
                    if (isInsideDir(outputPath, dir)) {
                        dir.mkdirs();
                    }
                } else {
                    // Replaces characters such as ?, * and : with "_" and strips one leading and
                    // one trailing dot; '/' is kept so subdirectories survive.
                    String name = FileUtils.sanitizeFileName(zipEntry.getName(), "_");
                    File file = new File(outputPath + File.separator + name);
                    // Hidden files, whose names start with '.', are left out of both disk and
                    // result.
                    if (file.getName().startsWith("."))//扩展名为.开头文件不展示
                        continue;
                    if (!isInsideDir(outputPath, file))
                        continue;
                    // Every accepted file is listed, even though only images are written below.
                    result.add(file);


                    // Text after the last dot, or the whole name when there is no dot.
                    String extension = name.substring(name.lastIndexOf(".") + 1);

                    if (FileUtils.isImageExtension(extension)) {
                        // An existing file is not overwritten but stays in the result.
                        if (!file.exists()) {

                            File outputDirectory = file.getParentFile();
                            if (outputDirectory != null && !outputDirectory.exists()) {
                                outputDirectory.mkdirs();
                            }
                            InputStream zin = null;
                            FileOutputStream out = null;
                            BufferedOutputStream Bout = null;
                            try {
                            zin = new BufferedInputStream(zipArchive.getInputStream(zipEntry));//输入源zip路径
                            out = new FileOutputStream(file);
                            Bout = new BufferedOutputStream(out, 1024 * 16);

                            int b;
                            int MAXBUFSIZE = 16 * 1024;
                            byte[] temp = new byte[MAXBUFSIZE];
                            // Copies the entry in 16 KB chunks until read reports end of data.
                            while ((b = zin.read(temp, 0, MAXBUFSIZE)) != -1) {
                                out.write(temp, 0, b);
                            }
                            Bout.flush();
                            Bout.close();
                            zin.close();//关闭资源
                            } catch (IOException ex) {
                                closeQuietly(Bout);
                                closeQuietly(out);
                                closeQuietly(zin);
                                zipArchive.close();
                                throw ex;
                            }
                        }
                    }
                }
            }

            zipArchive.close();
            // A failed encoding falls through to the next loop pass.
            if (sucessed)
                return result;
        }

        // With the default list this is reached only through the cancel break, so it returns null.
        return result;
    }

    /**
     * Resolves ".." and symlinks before comparing. Base "/data/out" with target "/data/out/../x"
     * gives "/data/x", which is false. The trailing separator also keeps "/data/out2" from
     * counting as inside.
     */
    static boolean isInsideDir(String baseDir, File target) throws IOException {
        String base = new File(baseDir).getCanonicalPath();
        String path = target.getCanonicalPath();
        String prefix = base.endsWith(File.separator) ? base : base + File.separator;
        return path.equals(base) || path.startsWith(prefix);
    }

    /**
     * Swallows close errors so cleanup cannot hide the exception being rethrown.
     */
    private static void closeQuietly(Closeable c) {
        if (c == null) return;
        try {
            c.close();
        } catch (IOException ignored) {
        }
    }

    /**
     * True at once if the name holds U+FFFD, which decoding puts in place of bad bytes. Otherwise
     * four signs are counted and three are enough. For "a b?.txt" in archive "report", the space,
     * the '?' and the missing "report" make 3, so the name is garbled.
     */
    public static boolean isGarbled(String text, String first) {
        if (text.contains("\uFFFD")) {
            return true;
        } else {

            int invalidCount = 0;
            if (isMostlyPunctuation(text)) {
                invalidCount++;
            }
            if (text.contains(" ")) {
                invalidCount++;
            }
            if (text.contains("?")) {
                invalidCount++;
            }
            if (!text.contains(first)) {
                invalidCount++;
            }

            return invalidCount >= 3 ? true : false;
        }
    }

    /**
     * Also accepts general and CJK punctuation and fullwidth forms, so isMostlyPunctuation does
     * not count them as junk.
     */
    public static boolean isCjkChar(char c) {
        UnicodeBlock ub = UnicodeBlock.of(c);
        if (ub == UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS
                || ub == UnicodeBlock.CJK_COMPATIBILITY_IDEOGRAPHS
                || ub == UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_A
                || ub == UnicodeBlock.GENERAL_PUNCTUATION
                || ub == UnicodeBlock.CJK_SYMBOLS_AND_PUNCTUATION
                || ub == UnicodeBlock.HALFWIDTH_AND_FULLWIDTH_FORMS) {
            return true;
        }
        return false;
    }

    /**
     * Removes whitespace and Unicode punctuation, then counts the characters left that are neither
     * letters, digits nor isCjkChar. The result is true above a 0.4 ratio: "©©a" gives 2/3. A
     * string that ends up empty gives 0/0, which is NaN, so false.
     */
    public static boolean isMostlyPunctuation(String string) {
        float chCount = 0;
        string = string.trim();
        Matcher m = Pattern.compile("\\s*|\t*|\r*|\n*").matcher(string);
        string = m.replaceAll("");
        string = string.replaceAll("\\p{P}", "");

        string = string.trim();
        char[] ch = string.toCharArray();
        float length = ch.length;
        for (int i = 0; i < ch.length; i++) {
            char c = ch[i];
            if (!Character.isLetterOrDigit(c)) {
                if (!isCjkChar(c)) {
                    chCount++;
                }
            }
        }
        float result = chCount / length;
        if (result > 0.4) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Copies each entry whose last path component equals indexFileName, case-sensitive, straight
     * into outputPath with no subdirectories, using the same encoding retry as extractZip but with
     * no cancel check. Two matching entries in different folders write the same file, and it is
     * listed twice. An empty list means every encoding looked garbled.
     */
    public static ArrayList<File> extractNamedFile(File zipFile, final String outputPath, String indexFileName, String charset) throws IOException {
        ArrayList<File> indexFiles = new ArrayList<File>();

        String first = zipFile.getAbsolutePath();
        first = first.substring(first.lastIndexOf("/") + 1, first.lastIndexOf("."));
        File file = new File(outputPath);
        // mkdir creates only the last directory level.
        if (!file.exists()) {
            file.mkdir();
        }
        String[] encodings = ENCODINGS;
        if (charset != null) {
            encodings = new String[]{charset};
        }
        for (int i = 0; i < encodings.length; i++) {

            ZipFile zip = new ZipFile(zipFile, Charset.forName(encodings[i]));
            Enumeration enu = zip.entries();
            boolean sucessed = true;
            while (enu.hasMoreElements()) {
                ZipEntry entry = (ZipEntry) enu.nextElement();
                File zipFileNew = new File(entry.getName());
                String name = zipFileNew.getName();
                if (isGarbled(entry.getName(), first)) {
                    sucessed = false;
                    indexFiles.clear();
                    break;
                }
                if (entry.getName().equalsIgnoreCase("__MACOSX/") || name.startsWith("."))
                    continue;
                if (name.equals(indexFileName)) {
                    InputStream in = null;
                    OutputStream out = null;
                    try {
                    in = zip.getInputStream(entry);
                    String outputFileName = outputPath + File.separator + name;
                    File outputFile = new File(outputFileName);
                    // The file is created only if missing; the FileOutputStream below truncates an
                    // existing one anyway.
                    if (!outputFile.exists()) {
                        File outputDirectory = outputFile.getParentFile();
                        if (!outputDirectory.exists())
                            outputDirectory.mkdirs();
                        outputFile.createNewFile();
                    }
                    out = new FileOutputStream(outputFile);
                    byte[] buf1 = new byte[16 * 1024];
                    int len;
                    while ((len = in.read(buf1)) > 0) {
                        out.write(buf1, 0, len);
                    }
                    in.close();
                    out.close();
                    indexFiles.add(outputFile);
                    } catch (IOException ex) {
                        closeQuietly(in);
                        closeQuietly(out);
                        zip.close();
                        throw ex;
                    }
                }
            }

            zip.close();
            if (sucessed)
                return indexFiles;
            // Prints the archive path after a garbled encoding, then tries the next one.
            System.out.println(zipFile.getAbsolutePath());
        }

        return indexFiles;
    }

}
