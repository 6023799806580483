package app.archive;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * A zip file whose entry names are read in a given charset (names flagged as UTF-8 in the archive
 * are always read as UTF-8).
 */
public class ZipArchive {
    private final ZipFile zipFile;

    public ZipArchive(String path, String charsetName) throws IOException {
        this(new File(path), charsetName);
    }

    public ZipArchive(File file, String charsetName) throws IOException {
        zipFile = new ZipFile(file, Charset.forName(charsetName));
    }

    /**
     * The entries, as ArchiveEntry objects, in archive order.
     */
    public Enumeration<ArchiveEntry> entries() {
        final Enumeration<? extends ZipEntry> entries = zipFile.entries();
        return new Enumeration<ArchiveEntry>() {
            @Override
            public boolean hasMoreElements() {
                return entries.hasMoreElements();
            }

            @Override
            public ArchiveEntry nextElement() {
                return new ArchiveEntry(entries.nextElement());
            }
        };
    }

    public InputStream getInputStream(ArchiveEntry entry) throws IOException {
        return zipFile.getInputStream(entry.zipEntry);
    }

    public void close() throws IOException {
        zipFile.close();
    }
}
