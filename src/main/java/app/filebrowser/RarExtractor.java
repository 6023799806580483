/*
 * Opens a RAR file with junrar and walks its file headers, either to list and extract every entry
 * under one folder or to copy the entries that have one given file name. Both methods return null
 * for encrypted archives, turn Windows separators into slashes through entryName, and write each
 * chosen entry through writeEntry, which streams it from the open archive. The archive is closed
 * in a finally block on every path once it is open, including the early null returns.
 */
package app.filebrowser;

import com.github.junrar.Archive;
import com.github.junrar.exception.RarException;
import com.github.junrar.exception.UnsupportedRarEncryptedException;
import com.github.junrar.rarfile.FileHeader;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Lists and extracts RAR archives (RAR4, through junrar) the way ArchiveExtractor does for zip. A
 * null result means the archive is password protected (or, for extract, that it was cancelled).
 */
public class RarExtractor {

    /**
     * Every file entry is listed under outputPath, but only image entries are written to disk.
     * Entries whose last path component starts with "." and entries that would land outside
     * outputPath are skipped.
     */
    public static ArrayList<File> extract(String archivePath, String outputPath, AtomicBoolean cancel) throws Exception {
        ArrayList<File> result = new ArrayList<File>();
        Archive archive;
        try {
            // Only the encryption exception from opening becomes null; any other failure goes to
            // the caller.
            archive = new Archive(new File(archivePath));
        } catch (UnsupportedRarEncryptedException e) {
            return null;
        }
        try {
            if (archive.isEncrypted() || archive.isPasswordProtected()) {
                return null;
            }
            for (FileHeader header : archive.getFileHeaders()) {
                // Checked before each entry, so a cancel stops at the next header; files already
                // written stay on disk, and the null result drops the list.
                if (cancel.get()) {
                    return null;
                }
                String entryName = entryName(header);
                if (header.isDirectory()) {
                    File dir = new File(outputPath + File.separator + entryName);
                    if (ArchiveExtractor.isInsideDir(outputPath, dir)) {
                        dir.mkdirs();
                    }
                    continue;
                }
                // Sanitizing keeps slashes, so folders inside the archive stay folders here, and
                // it drops one leading dot of the whole path.
                String name = FileUtils.sanitizeFileName(entryName, "_");
                File file = new File(outputPath + File.separator + name);
                if (file.getName().startsWith(".") || !ArchiveExtractor.isInsideDir(outputPath, file)) {
                    continue;
                }
                result.add(file);

                // With no dot, lastIndexOf gives -1 and the whole name becomes the extension, e.g.
                // "docs/readme" yields "docs/readme", which is not an image.
                String extension = name.substring(name.lastIndexOf(".") + 1);
                // An image already on disk is not written again, so a repeated call reuses earlier
                // output.
                if (FileUtils.isImageExtension(extension) && !file.exists()) {
                    writeEntry(archive, header, file);
                }
            }
        } finally {
            archive.close();
        }
        return result;
    }

    /**
     * Copies each entry whose last path component equals entryName straight into outputPath,
     * dropping its directories.
     */
    public static ArrayList<File> extractNamedFile(File rarFile, String outputPath, String entryName) throws IOException {
        ArrayList<File> files = new ArrayList<File>();
        File outputDir = new File(outputPath);
        // The output folder is made before the archive is opened, so it exists even when null or
        // an exception follows.
        if (!outputDir.exists()) {
            outputDir.mkdirs();
        }
        Archive archive;
        try {
            archive = new Archive(rarFile);
        } catch (UnsupportedRarEncryptedException e) {
            return null;
        } catch (RarException e) {
            // RarException is wrapped so callers handle only IOException.
            throw new IOException(e);
        }
        try {
            if (archive.isEncrypted() || archive.isPasswordProtected()) {
                return null;
            }
            for (FileHeader header : archive.getFileHeaders()) {
                if (header.isDirectory()) {
                    continue;
                }
                String name = new File(entryName(header)).getName();
                if (name.startsWith(".") || !name.equals(entryName)) {
                    continue;
                }
                File outputFile = new File(outputPath + File.separator + name);
                // Matches from different archive folders share one output file: a later match
                // overwrites it and the list holds it twice.
                writeEntry(archive, header, outputFile);
                files.add(outputFile);
            }
        } catch (RarException e) {
            throw new IOException(e);
        } finally {
            archive.close();
        }
        return files;
    }

    /**
     * RAR stores Windows separators; they become "/".
     */
    private static String entryName(FileHeader header) {
        return header.getFileName().replace('\\', '/');
    }

    private static void writeEntry(Archive archive, FileHeader header, File file) throws IOException, RarException {
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        OutputStream out = new BufferedOutputStream(new FileOutputStream(file), 16 * 1024);
        try {
            archive.extractFile(header, out);
        } finally {
            out.close();
        }
    }
}
