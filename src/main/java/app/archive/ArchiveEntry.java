package app.archive;

import java.util.zip.ZipEntry;

/**
 * One entry of a ZipArchive.
 */
public class ArchiveEntry {
    final ZipEntry zipEntry;

    ArchiveEntry(ZipEntry zipEntry) {
        this.zipEntry = zipEntry;
    }

    public String getName() {
        return zipEntry.getName();
    }

    public boolean isDirectory() {
        return zipEntry.isDirectory();
    }
}
